/*
 * Handles taps on links in rendered chat text. It tests the link against the email, phone and URL
 * patterns from LinkPatterns2 and hands it to the mail app, the dialer or an in-app web view. It
 * then also tries the link as a numeric user id, which is how mention links written as [name](id)
 * open a profile.
 */
package app.chat;

import android.text.TextUtils;
import android.view.View;

import app.links.LinkPatterns2;
import app.res.SessionManager;
import app.util.Validator;

import com.cybenex.util.ActionHelper;
import com.cybenex.util.Utilities;

import java.util.regex.Matcher;

import io.noties.markwon.LinkResolver;

public class LinkClickHandler implements LinkResolver {
	/**
	 * Supplies the Context used to open a profile; the other branches use the tapped view's
	 * Context instead.
	 */
	public final ChatMarkwonConfig chatMarkwonConfig;

	public LinkClickHandler(ChatMarkwonConfig chatMarkwonConfig) {
		this.chatMarkwonConfig=chatMarkwonConfig;
	}

	@Override
	public void resolve(View view, String link) {
		try {
			if (!TextUtils.isEmpty(link) && view != null) {

				Matcher name_url = LinkPatterns2.matchUrl(link);
				Matcher email_url = LinkPatterns2.emailMatcher(link);
				Matcher phone_url = LinkPatterns2.phoneMatcher(link);

				// If MENTION tag (@{123456}) is click, open the profile of user.


				if (email_url.matches()) {
					link = link.startsWith("mailto:") ? link.replaceFirst("mailto:",
							"") : link;
					ActionHelper.sendEmail(view.getContext(), link);
					return;
				} else if (phone_url.matches()) {
					link = link.startsWith("tel:") ? link.replaceFirst("tel:", "")
							: link;

					ActionHelper.dialPhone(view.getContext(), link);
					return;
				} else if (name_url.matches()) {
					if (!Validator.isValidEmail(link)) {
						SessionManager.openWebView(view.getContext(),
								link,
								null,
								false,
								false);
					} else {
						ActionHelper.sendEmail(view.getContext(), link);
					}
				}
				// Reached after the URL branch as well, since only the email and phone branches
				// return; any non-numeric link lands in the catch and is only logged.
				try {
					Integer userId = Integer.parseInt(link);
					if (userId != null && userId > 0) {
						ActionHelper.openUserProfile(this.chatMarkwonConfig.context,userId,false);
					}
				} catch (NumberFormatException nfe) {
					Utilities.Log(nfe);
				}
			}
		} catch (Exception e) {
			Utilities.Log(e);
		}
	}
}
