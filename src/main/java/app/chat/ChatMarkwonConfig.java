package app.chat;

import android.content.Context;
import android.text.style.StrikethroughSpan;

import com.cybenex.markwon_editor.MarkwonConfigurator;
import io.noties.markwon.MarkwonConfiguration;
import com.cybenex.markwon_editor.MarkwonThemeConfig;
import com.cybenex.markwon_editor.MarkwonVisitorConfig;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;
import org.commonmark.node.Link;

import android.text.style.UnderlineSpan;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;

import app.res.ColorIds;

/**
 * Markwon setup for chat text: link taps go to LinkClickHandler, Link nodes get a g0_2 span,
 * Strikethrough nodes get a strikethrough, and headings take the title colour.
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
		return new UnderlineSpan();
	}

	@Override
	public void configureConfiguration(MarkwonConfiguration.Builder builder) {
		builder.linkResolver(new LinkClickHandler(this));
	}

	@Override
	public void configureVisitor(MarkwonVisitorConfig.Builder builder) {
		// addNodeFactory sets the Link factory; appendNodeFactory adds the strikethrough factory
		// to Strikethrough alongside any existing one.
		builder
				.addNodeFactory(Link.class,
						(configuration,props) -> ChatMarkwonConfig.createSpanFactory(configuration,props))
				.appendNodeFactory(Strikethrough.class,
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
