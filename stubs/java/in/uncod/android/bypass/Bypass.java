// Stand-in for Bypass (in.uncod.android.bypass, a native markdown renderer that is not served): the markdown is
// rendered to HTML by commonmark-java, and the HTML to a Spanned by Html.fromHtml.
package in.uncod.android.bypass;

import android.content.Context;
import android.text.Html;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class Bypass {
    private final Parser parser = Parser.builder().build();
    private final HtmlRenderer renderer = HtmlRenderer.builder().build();

    /**
     * Context is ignored here; the real Bypass reads display metrics from it.
     */
    public Bypass(Context context) {
    }

    public CharSequence markdownToSpannable(String markdown) {
        return Html.fromHtml(renderer.render(parser.parse(markdown)), Html.FROM_HTML_MODE_LEGACY);
    }
}
