/*
 * Drives library classes directly, each with small views, activities or records that the test
 * builds itself, and checks what each produces: the app ranking order and weights, where a banner
 * appears by screen size, a view swap, a marquee title and the about dialog.
 */
package com.mivorio.dev248677.app232196;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The library parts that nothing in the app calls yet, each doing its job when called. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    /**
     * Only the activity's package name is filled in, which is what the ranker matches history
     * entries against.
     */
    private static AppScore score(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        return new AppScore(info);
    }

    /**
     * Every entry has weight 1 and a component named after its package, so only the order of the
     * times tells the entries apart.
     */
    private static ComponentTimeWeightKey entry(String pkg, long time) {
        return new ComponentTimeWeightKey(new ComponentName(pkg, pkg + ".Main"), time, 1f);
    }

    @Test
    public void appRankerOrdersByDecayedHistoryWeight() {
        AppScore a = score("a"), b = score("b"), c = score("c");
        a.weight = 5f;
        List<AppScore> apps = new ArrayList<>(Arrays.asList(a, b, c));
        // Oldest first; the unknown package uses up no decay step.
        List<ComponentTimeWeightKey> history = Arrays.asList(entry("a", 1), entry("c", 2), entry("x", 3), entry("b", 4));
        // Traced newest first: b takes the first decay step, x matches no app and is skipped, c
        // gets 0.95 and a gets 0.95 × 0.95. The preset 5 on a is replaced, not added to, and the
        // list is sorted by descending weight.
        new AppRanker(null).onListsReady(apps, history);
        assertEquals(Arrays.asList(b, c, a), apps);
        assertEquals(0.95f, c.weight, 1e-6f);
        assertEquals(0.95f * 0.95f, a.weight, 1e-6f);
    }

    /** A banner that is enabled and accepts its view, shown in a stub of a plain activity. */
    private static final class Banner extends AbstractBannerView {
        /**
         * Always enabled and always accepts its view, so only screen size decides where it shows.
         */
        @Override protected boolean isEnabled() { return true; }
        @Override protected boolean onInflated(View view) { return true; }
        @Override protected int getLayoutId() { return android.R.layout.simple_list_item_1; }
        /**
         * Must match the id that stubIn gives the ViewStub.
         */
        @Override protected int getStubId() { return 42; }
    }

    /**
     * Makes the stub the only child of the activity's content, so a test can see whether it was
     * replaced.
     */
    private static ViewStub stubIn(Activity activity) {
        ViewStub stub = new ViewStub(activity);
        stub.setId(42);
        FrameLayout root = new FrameLayout(activity);
        root.addView(stub);
        activity.setContentView(root);
        return stub;
    }

    @Test
    public void bannerFillsItsStubOnLargeScreensOnlyAndSlidesAwayOnSmallOnes() {
        Activity small = Robolectric.buildActivity(Activity.class).setup().get();
        ViewStub smallStub = stubIn(small);
        // On the default screen the banner refuses the stub: the stub is hidden but stays in the
        // layout.
        assertFalse(new Banner().showInStub(small));
        assertEquals(View.GONE, smallStub.getVisibility());
        assertSame(smallStub, small.findViewById(42));

        FrameLayout container = new FrameLayout(small);
        small.setContentView(container);
        // On a small screen the banner is added to the container and slides in from the given
        // direction instead.
        assertTrue(new Banner().showAnimated(small, container, SlideDirection.DOWN));
        View slid = container.getChildAt(0);
        // Running the looper 21 seconds ahead checks that the slid banner hides itself within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.GONE, slid.getVisibility());

        // A height of 640dp makes the next activity count as a large screen; it affects only
        // activities built afterwards in this test.
        RuntimeEnvironment.setQualifiers("+h640dp");
        Activity large = Robolectric.buildActivity(Activity.class).setup().get();
        ViewStub largeStub = stubIn(large);
        // Here the stub is replaced by the banner, so it has no parent, and the banner's first
        // child is the TextView inflated from simple_list_item_1.
        assertTrue(new Banner().showInStub(large));
        assertNull(largeStub.getParent());
        View banner = ((ViewGroup) large.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) banner).getChildAt(0) instanceof TextView);
        assertEquals(50, ((ViewGroup) banner).getChildAt(0).getMinimumHeight());
    }

    @Test
    public void swapLayoutPutsTheNewViewInTheOldSlot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        View first = new View(activity), old = new View(activity), last = new View(activity);
        parent.addView(first);
        parent.addView(old);
        parent.addView(last);
        // The view inflated from the layout must take the old view's index (1) in its parent,
        // leaving the child count and the later siblings unchanged.
        View swapped = LayoutSwapper.swapLayout(old, R.layout.actionbar_indeterminate_progress);
        assertEquals(3, parent.getChildCount());
        assertSame(swapped, parent.getChildAt(1));
        assertSame(last, parent.getChildAt(2));
        assertNull(old.getParent());
    }

    @Test
    public void stationControlsTitleKeepsItsMarqueeWithoutFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) activity.findViewById(R.id.music_controls);
        // The stub is given the radio controls layout before inflating, so track_title comes from
        // that layout.
        stub.setLayoutResource(R.layout.radio_controls);
        stub.inflate();
        TextView title = (TextView) activity.findViewById(R.id.track_title);
        assertTrue(title instanceof ScrollingTextView);
        assertEquals(android.text.TextUtils.TruncateAt.MARQUEE, title.getEllipsize());
        // Even after its window loses focus the title still reports focus, which keeps the marquee
        // running.
        title.onWindowFocusChanged(false);
        assertTrue(title.isFocused());
    }

    @Test
    public void aboutDialogShowsTitleVersionAndOpensTheDeveloperPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = AboutDialogHelper.createAboutDialog(activity);
        dialog.show();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("About Mivorio Radio", shadow.getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Developed by Mivorio", ((TextView) dialog.findViewById(R.id.app_developer)).getText().toString());
        // The separator is hidden in this dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.about_separator).getVisibility());

        // The banner click should open the developer page; the URL is compared with the string
        // resource, not a literal.
        dialog.findViewById(R.id.mivorio_banner).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.developer_page_url), page.getDataString());
    }
}
