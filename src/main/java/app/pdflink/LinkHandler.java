/*
 * Callback contract for reacting to a tapped link on a rendered page.
 */
package app.pdflink;

import pdf.render.PageLink;

public interface LinkHandler {
    void handle(PageLink link);
}
