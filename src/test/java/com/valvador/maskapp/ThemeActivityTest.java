/*
 * Tests the theme picker, a ViewPager of cards backed by ThemeAdapter with an apply button.
 * Applying from the main screen's request 102 must record the theme as the mask source and clear
 * the other source flags. It must also return result 100, load a bitmap into the curtain image
 * through Picasso and leave only the theme check ticked on the main screen. The pager opens on the
 * saved theme only while isTheme is set, and the button reads as applied on that page. The last
 * test drives CardScaleTransformer by hand and checks card scale and elevation against fixed
 * numbers.
 */
package com.valvador.maskapp;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest extends AppTestBase {

    private ThemeActivity themes;
    private ViewPager pager;
    private ThemeAdapter adapter;

    private void openThemes() {
        themes = start(Robolectric.buildActivity(ThemeActivity.class));
        pager = (ViewPager) themes.findViewById(R.id.viewPager);
        adapter = (ThemeAdapter) pager.getAdapter();
    }

    /**
     * Elevations are given as multiples of the adapter's base elevation; the 1e-4 tolerance
     * absorbs float rounding.
     */
    private void assertCard(int position, float scale, float elevations) {
        CardView card = adapter.getCardView(position);
        assertEquals(scale, card.getScaleX(), 1e-4);
        assertEquals(scale, card.getScaleY(), 1e-4);
        assertEquals(elevations * adapter.getBaseElevation(), card.getCardElevation(), 1e-4);
    }

    @Test
    public void applyingAThemeSavesItUpdatesTheCurtainAndTheMainScreenShowsIt() throws Exception {
        prefs.putBoolean("isColor", true);
        prefs.putString("current_img_path", "/nowhere/colour.jpg");
        MainScreenActivity main = startMainScreen(null);
        main.findViewById(R.id.chooseTheme).performClick();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        // The curtain is open on screen: its image has a size, so Picasso loads into it at once.
        MaskViewHandler.getInstance().bodyImage.layout(0, 0, 320, 480);

        ThemeActivity themes = start(Robolectric.buildActivity(ThemeActivity.class, request.intent));
        Button apply = (Button) themes.findViewById(R.id.applyButton);
        ((ViewPager) themes.findViewById(R.id.viewPager)).setCurrentItem(2);
        apply.performClick();

        assertTrue(prefs.getBoolean("isTheme"));
        assertEquals(2, prefs.getInt("selected"));
        assertFalse(prefs.getBoolean("isColor") || prefs.getBoolean("isCamera") || prefs.getBoolean("isGallery"));
        assertEquals(100, shadowOf(themes).getResultCode());
        waitForPicasso(MaskViewHandler.getInstance().bodyImage);
        assertTrue(MaskViewHandler.getInstance().bodyImage.getDrawable() instanceof BitmapDrawable);

        shadowOf(main).receiveResult(request.intent, 100, null);
        assertOnlyCheck(main, R.id.themeCheck);
    }

    @Test
    public void pagerMarksOnlyTheAppliedThemeAndApplyingItAgainDoesNothing() {
        prefs.putBoolean("isTheme", true);
        prefs.putInt("selected", 3);
        openThemes();
        Button apply = (Button) themes.findViewById(R.id.applyButton);
        String applied = themes.getString(R.string.applied_text);

        assertEquals(3, pager.getCurrentItem());
        assertEquals(applied, apply.getText());
        apply.performClick();
        // Pressing apply on the theme already applied sets no result, so the code stays at the
        // default 0.
        assertEquals(0, shadowOf(themes).getResultCode());
        pager.setCurrentItem(1);
        assertEquals(themes.getString(R.string.apply_text), apply.getText());
        pager.setCurrentItem(3);
        assertEquals(applied, apply.getText());

        // "selected" counts only while a theme is the mask source.
        prefs.putBoolean("isTheme", false);
        openThemes();
        assertEquals(0, pager.getCurrentItem());
    }

    /** ThemeAdapter keeps every card with room for 8x the base elevation; CardScaleTransformer's scroll arithmetic. */
    @Test
    public void scrollingScalesAndRaisesTheCardsOnEitherSideBySwipeDirection() {
        openThemes();
        float base = ((CardView) LayoutInflater.from(themes).inflate(R.layout.adapter, null)
                .findViewById(R.id.cardView)).getCardElevation();
        assertEquals(base, adapter.getBaseElevation(), 1e-4);
        // Every card must reserve 8 × base as its maximum elevation, which is above the highest
        // elevation the scroll expectations below reach.
        for (int i = 0; i < Themes.images.length; i++) {
            assertEquals(8 * base, adapter.getCardView(i).getMaxCardElevation(), 1e-4);
        }

        // The expected values fit a scale of 1 + 0.1 × w and an elevation of base × (1 + 7 × w).
        // Here w is 1 − offset for the current page and offset for the next one. At offset 0.25,
        // page 1 gets 1.075 and 6.25, and page 2 gets 1.025 and 2.75.
        CardScaleTransformer transformer = new CardScaleTransformer(pager, adapter);
        transformer.setScaleEnabled(true);
        transformer.onPageScrolled(1, 0.25f, 0);
        assertCard(1, 1.075f, 6.25f);
        assertCard(2, 1.025f, 2.75f);
        // A falling offset swings back toward page 1.
        transformer.onPageScrolled(1, 0.1f, 0);
        assertCard(2, 1.01f, 1.7f);
        assertCard(1, 1.09f, 7.3f);
        // Without scaling only the elevation follows the scroll.
        transformer.setScaleEnabled(false);
        // With scaling off, card 2 keeps its earlier scale of 1.01 while its elevation follows w =
        // 0.5, giving 1 + 3.5 = 4.5.
        transformer.onPageScrolled(2, 0.5f, 0);
        assertCard(2, 1.01f, 4.5f);
        // Nothing lies past the last page, nor in a destroyed page's slot.
        float last = adapter.getCardView(4).getCardElevation();
        transformer.onPageScrolled(4, 0f, 0);
        assertEquals(last, adapter.getCardView(4).getCardElevation(), 1e-4);
        // The page object passed is the card's parent, the view the adapter made for page 3. After
        // it is destroyed, scrolling from page 2 must still raise card 2 to 1 + 7 × 0.8 = 6.6.
        adapter.destroyItem(pager, 3, adapter.getCardView(3).getParent());
        assertNull(adapter.getCardView(3));
        transformer.onPageScrolled(2, 0.2f, 0);
        assertCard(2, 1.01f, 6.6f);
    }
}
