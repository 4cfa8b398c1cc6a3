// Stand-in for the about-page Element: one entry of the page, with its title and what tapping it opens.
package mehdi.sakout.aboutpage;

import android.content.Intent;

public class Element {

    String title;
    Intent intent;

    public Element setTitle(String title) {
        this.title = title;
        return this;
    }
}
