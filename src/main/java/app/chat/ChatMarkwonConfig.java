package app.chat;

import android.content.Context;
import android.text.style.StrikethroughSpan;

import com.cybenex.markwon_editor.MarkwonConfigurator;
import io.noties.markwon.MarkwonConfiguration;
import com.cybenex.markwon_editor.MarkwonThemeConfig;
import com.cybenex.markwon_editor.MarkwonVisitorConfig;

import kd.l1_2;
import kd.s0_2;

import ld.g0_2;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

import app.res.ColorIds;

/**
 * Markwon setup for chat text: link taps go to LinkClickHandler, s0_2 nodes get a g0_2 span, l1_2
 * nodes get a strikethrough, and headings take the title colour.
 */
public class ChatMarkwonConfig extends MarkwonConfigurator {
	public final Context context;

	/**
	 * The adapter argument is not kept; only the context is stored, and LinkClickHandler uses it
	 * to open profiles.
	 */
	public ChatMarkwonConfig(MessageAdapter messageAdapter, Context context) {
		this.context=context;
	}

	private static Object createSpanFactory(MarkwonConfiguration configuration,RenderProps props) {
		return new g0_2();
	}

	@Override
	public void configureConfiguration(MarkwonConfiguration.Builder builder) {
		builder.linkResolver(new LinkClickHandler(this));
	}

	@Override
	public void configureVisitor(MarkwonVisitorConfig.Builder builder) {
		// addNodeFactory sets the s0_2 factory; appendNodeFactory adds the strikethrough factory
		// to l1_2 alongside any existing one.
		builder
				.addNodeFactory(s0_2.class,
						(configuration,props) -> ChatMarkwonConfig.createSpanFactory(configuration,props))
				.appendNodeFactory(l1_2.class,
						new SpanFactory() {
			@Override
			public Object getSpans(MarkwonConfiguration configuration,
							RenderProps props) {
				return new StrikethroughSpan();
			}
		})
		;
	}

	@Override
	public void configureTheme(MarkwonThemeConfig.Builder builder) {
		builder.heading(0)
				.textColor(context.getResources()
				.getColor(ColorIds.title_color));
	}
}
