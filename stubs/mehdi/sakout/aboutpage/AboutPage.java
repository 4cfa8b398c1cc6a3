// Stand-in for AboutPage: a scrolling page with an image, a description, entries and group headings.
package mehdi.sakout.aboutpage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class AboutPage {

    private final Context context;
    private final LinearLayout content;
    private final int padding;
    private int imageRes;
    private String description;
    private boolean rtl;

    public AboutPage(Context context) {
        this.context = context;
        padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
    }

    public AboutPage setImage(int drawableRes) {
        imageRes = drawableRes;
        return this;
    }

    /** The description shown under the image. */
    public AboutPage setDescription(String description) {
        this.description = description;
        return this;
    }

    /** Lays the page out right to left when true. */
    public AboutPage isRTL(boolean rtl) {
        this.rtl = rtl;
        return this;
    }

    /**
     * Each entry is a plain text row without an icon, unlike the library, which draws an icon
     * beside its e-mail, website and store entries.
     */
    public AboutPage addItem(Element element) {
        final Intent intent = element.intent;
        TextView row = new TextView(context);
        row.setText(element.title);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        row.setTextSize(16);
        row.setTextColor(intent != null ? 0xFF1565C0 : 0xDE000000);
        if (intent != null) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "No app can open this", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        content.addView(row);
        return this;
    }

    /** A group heading. */
    public AboutPage addGroup(String groupName) {
        TextView heading = new TextView(context);
        heading.setText(groupName);
        heading.setPadding(padding, padding, padding, padding / 2);
        heading.setTextSize(14);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setTextColor(0x8A000000);
        content.addView(heading);
        return this;
    }

    /** An entry that writes an e-mail to the address. */
    public AboutPage addEmail(String email, String title) {
        return addLink(title, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /** An entry that opens the app's store page. */
    public AboutPage addPlayStore(String packageName, String title) {
        return addLink(title, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    /** An entry that opens the web site. */
    public AboutPage addWebsite(String url, String title) {
        return addLink(title, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private AboutPage addLink(String title, Intent intent) {
        Element element = new Element().setTitle(title);
        element.intent = intent;
        return addItem(element);
    }

    /** The page as a view: image and description on top, then the entries in order. */
    public View create() {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(0, padding, 0, padding);
        page.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        if (imageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imageRes);
            image.setAdjustViewBounds(true);
            int side = (int) (96 * context.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            page.addView(image, params);
        }
        if (description != null) {
            TextView text = new TextView(context);
            text.setText(description);
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding, padding, padding, padding);
            page.addView(text);
        }
        page.addView(content);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(page);
        return scroll;
    }
}
