/*
 * Exercises app components directly under Robolectric, each test building its own activities,
 * bitmaps or listeners and checking the effect the component leaves behind. The ActivityStack
 * singleton is the one piece of state that spans tests, so it is emptied before every test. The
 * image loader, both transformations, the game model, the title bar and the channel helper are
 * each driven through their public calls. Assertions read effects the platform exposes, such as
 * isFinishing, pixel colours, child views and the order of listener calls.
 */
package com.elnora.teach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.elnora.teach.game.AbstractGame;
import com.elnora.teach.game.event.IGameStatusListener;
import com.elnora.teach.game.model.ClientGameState;
import com.elnora.teach.game.model.GameState;
import com.elnora.teach.game.model.GameTag;
import com.elnora.teach.game.model.LiveState;
import com.elnora.teach.utils.ActivityStack;
import com.elnora.teach.utils.ChannelUtils;
import com.elnora.teach.utils.imageSelect.ImageLoaderUtil;
import com.elnora.teach.utils.widget.CommonTitleBar;
import com.evvino.yizhan.common.util.glide.transformations.GlideCircleTransform;
import com.evvino.yizhan.common.util.glide.transformations.RoundCornerTransformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Components nothing calls yet (image loading, round corners, game state, activity stack, title bar, channel). */
@RunWith(RobolectricTestRunner.class)
public class ComponentTest {

    /** An activity of another class, for popAllActivityExceptOne's exact-class rule. */
    public static class OtherActivity extends Activity {
    }

    /**
     * ActivityStack.Companion.getInstance() hands back the same object to every test, so entries
     * pushed by one test would still be present in the next without the clear below.
     */
    private final ActivityStack stack = ActivityStack.Companion.getInstance();

    /**
     * Clears the backing collection directly, bypassing the stack's pop methods, so each test
     * starts from an empty stack and counts such as getStackSize() == 0 hold.
     */
    @Before
    public void clearStack() {
        stack.getMActivityStack().clear();
    }

    /**
     * The context check decides whether display work happens at all: a resumed activity and the
     * application context pass, while a finishing or destroyed activity fails, and the failing
     * cases return before the view is looked at.
     */
    @Test
    public void imageLoaderSkipsOnlyFinishingOrDestroyedActivities() {
        ActivityController<Activity> live = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(ImageLoaderUtil.INSTANCE.isValidContextForGlide(live.get()));
        assertTrue(ImageLoaderUtil.INSTANCE.isValidContextForGlide(RuntimeEnvironment.getApplication()));
        // a valid context goes on to the view check, so a null view throws
        assertThrows(IllegalArgumentException.class, () -> ImageLoaderUtil.INSTANCE.display(live.get(), null, "x"));

        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        assertFalse(ImageLoaderUtil.INSTANCE.isValidContextForGlide(finishing));
        // Same null view as the throwing call above; no exception here shows that the finishing
        // check runs before the view check.
        ImageLoaderUtil.INSTANCE.display(finishing, null, "x"); // returns quietly

        // Driving the controller through pause, stop and destroy leaves this same instance
        // destroyed, so one activity is checked both alive and dead.
        live.pause().stop().destroy();
        assertFalse(ImageLoaderUtil.INSTANCE.isValidContextForGlide(live.get()));
        // displayCircle follows the same rule: a destroyed context makes the call return without
        // error even with a null view.
        ImageLoaderUtil.INSTANCE.displayCircle(live.get(), null, "x");
    }

    /**
     * Rounds two corners of a 20x20 red bitmap with radius 8. Pixel (0,0), centred at (0.5,0.5),
     * lies about 10.6 px from the arc centre (8,8), beyond the radius, so it turns transparent;
     * (19,19) is the same distance from (12,12). The unrounded corners and the centre (10,10) keep
     * the source red.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics draws no pixels
    public void roundCornerTransformationRoundsOnlyTheCornersAsked() {
        // ARGB_8888 carries an alpha channel, so a cut corner reads as alpha 0.
        Bitmap source = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // top-left and bottom-right rounded: a swapped bottom pair would round bottom-left instead
        RoundCornerTransformation transform = new RoundCornerTransformation(8f, 0f, 0f, 8f);
        // The requested size 20 x 20 equals the source, and the width check confirms it, so corner
        // pixels can be tested at coordinates 0 and 19.
        Resource<Bitmap> out = transform.transform(RuntimeEnvironment.getApplication(),
                BitmapResource.obtain(source, new BitmapPoolAdapter()), 20, 20);
        Bitmap bitmap = out.get();
        assertEquals(20, bitmap.getWidth());
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(19, 0));
        assertEquals(Color.RED, bitmap.getPixel(0, 19));
        assertEquals(0, Color.alpha(bitmap.getPixel(19, 19)));
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
        // Equality compares the four radii by position: 8,0,0,8 and 8,0,8,0 hold the same values
        // but round different corners, so they must not be equal.
        assertTrue(transform.equals(new RoundCornerTransformation(8f, 0f, 0f, 8f)));
        assertFalse(transform.equals(new RoundCornerTransformation(8f, 0f, 8f, 0f)));
    }

    /**
     * Two circle transforms with equal border width and colour must write identical bytes into the
     * disk cache key, while a different colour must change those bytes.
     */
    @Test
    public void circleTransformsShareADiskCacheKeyOnlyWithTheSameBorder() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertArrayEquals(key(new GlideCircleTransform(a, 2f, Color.RED)), key(new GlideCircleTransform(a, 2f, Color.RED)));
        assertFalse(Arrays.equals(key(new GlideCircleTransform(a, 2f, Color.RED)), key(new GlideCircleTransform(a, 2f, Color.BLUE))));
    }

    /**
     * Hashes whatever updateDiskCacheKey writes with SHA-256, turning the key into a 32-byte array
     * that assertArrayEquals and Arrays.equals compare by content.
     */
    private static byte[] key(GlideCircleTransform transform) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transform.updateDiskCacheKey(digest);
        return digest.digest();
    }

    /**
     * Setters tell the listener only about real changes, passing the previous value first: the
     * repeated IN_GAME, WATCH and STATE_LIVE calls add nothing, so seven setter calls yield four
     * events. The first events also show the start values EMPTY, DEFAULT and STATE_PREVIEW.
     */
    @Test
    public void gameTellsItsListenerOnlyOfChangesWithTheOldValue() {
        List<String> events = new ArrayList<>();
        // currentBlack is the one method the anonymous AbstractGame must supply; its answer plays
        // no part in the events checked below.
        AbstractGame game = new AbstractGame() {
            @Override
            public boolean currentBlack() {
                return true;
            }
        };
        game.setEventListener(new IGameStatusListener() {
            @Override
            public void onGameStateChange(GameState oldStatus, GameState newStatus) {
                events.add("game " + oldStatus + ">" + newStatus);
            }

            @Override
            public void onClientGameStateChange(ClientGameState oldStatus, ClientGameState newStatus) {
                events.add("client " + oldStatus + ">" + newStatus);
            }

            @Override
            public void onLiveStateChange(LiveState oldState, LiveState newState) {
                events.add("live " + oldState + ">" + newState);
            }
        });
        game.setGameState(GameState.IN_GAME);
        game.setGameState(GameState.IN_GAME);
        game.setGameState(GameState.OVER);
        game.setClientGameState(ClientGameState.WATCH);
        game.setClientGameState(ClientGameState.WATCH);
        LiveState other = LiveState.STATE_LIVE;
        game.setLiveState(other);
        game.setLiveState(other);
        assertEquals(Arrays.asList("game EMPTY>IN_GAME", "game IN_GAME>OVER", "client DEFAULT>WATCH",
                "live STATE_PREVIEW>" + other), events);
        assertEquals(GameState.OVER, game.getCurrentGameState());
        assertEquals(ClientGameState.WATCH, game.getClientGameState());
        assertEquals(other, game.getCurrentLiveState());
        // liveGame follows the tag: it stays false after the live state was set to STATE_LIVE, and
        // turns true once TAG_LIVE is assigned.
        assertFalse(game.getLiveGame());
        game.setGameTag(GameTag.TAG_LIVE);
        assertTrue(game.getLiveGame());
    }

    /**
     * Walks the stack through each pop method in turn, checking which activities were finished and
     * which remain, in push order.
     */
    @Test
    public void activityStackPopsFinishAndKeepWhatTheyPromise() {
        Activity a = push(Activity.class), b = push(Activity.class), c = push(Activity.class);
        // A null argument is ignored: a and c are still present afterwards, and b is removed only
        // by the next call.
        stack.popActivity(null);
        // Popping from the middle both finishes b and removes it, leaving a and c in their push
        // order.
        stack.popActivity(b);
        assertTrue(b.isFinishing());
        assertEquals(Arrays.asList(a, c), new ArrayList<>(stack.getMActivityStack()));

        // Finishes everything below the most recent push and keeps that one, so currentActivity
        // afterwards is c, the last pushed.
        stack.popAllActivityExceptTop();
        assertTrue(a.isFinishing());
        assertFalse(c.isFinishing());
        assertSame(c, stack.currentActivity());

        // the top is kept only when its class is exactly the one given
        stack.popAllActivityExceptOne(Activity.class);
        assertFalse(c.isFinishing());
        assertEquals(1, stack.getStackSize());
        Activity other = push(OtherActivity.class);
        // The top is now an OtherActivity, a subclass that is not exactly Activity, so both
        // entries are finished, c included even though its class matches, because c is no longer
        // the top.
        stack.popAllActivityExceptOne(Activity.class);
        assertTrue(c.isFinishing());
        assertTrue(other.isFinishing());
        assertEquals(0, stack.getStackSize());

        // popAllActivity finishes activities of mixed classes alike, and firstActivity on the
        // emptied stack returns null rather than throwing.
        Activity d = push(Activity.class), e = push(OtherActivity.class);
        stack.popAllActivity();
        assertTrue(d.isFinishing() && e.isFinishing());
        assertNull(stack.firstActivity());
    }

    /**
     * setup() runs the activity to the resumed state before it is pushed, so isFinishing starts
     * false and only the stack's pops turn it true.
     */
    private Activity push(Class<? extends Activity> cls) {
        Activity activity = Robolectric.buildActivity(cls).setup().get();
        stack.pushActivity(activity);
        return activity;
    }

    /**
     * Each side's type attribute decides which view is built, "imageButton" or "textView", and a
     * side with no type builds nothing, so three types give three children and two give two. All
     * clicks go to one listener with an action code per view, recorded here in click order.
     */
    @Test
    public void titleBarBuildsTheViewsOfEachTypeAndReportsClicks() {
        List<Integer> actions = new ArrayList<>();
        CommonTitleBar bar = titleBar(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftType, "imageButton")
                .addAttribute(R.attr.centerType, "textView")
                .addAttribute(R.attr.centerText, "Title")
                .addAttribute(R.attr.rightType, "textView")
                .addAttribute(R.attr.rightText, "More"), actions);
        assertEquals(3, bar.getChildCount());
        // The getter and findViewById return the same instance, so the built button carries the
        // title_bar_left_img id.
        assertSame(bar.getLeftImageButton(), bar.findViewById(R.id.title_bar_left_img));
        // Only the type asked for is built; the other view of the left side stays null.
        assertNull(bar.getLeftTextView());
        assertEquals("Title", bar.getCenterTextView().getText().toString());
        assertEquals("More", bar.getRightTextView().getText().toString());
        assertNull(bar.getRightImageButton());
        bar.getLeftImageButton().performClick();
        bar.getRightTextView().performClick();
        bar.getCenterTextView().performClick();
        assertEquals(Arrays.asList(CommonTitleBar.ACTION_LEFT_BUTTON, CommonTitleBar.ACTION_RIGHT_TEXT,
                CommonTitleBar.ACTION_CENTER_TEXT), actions);

        // A second bar with no center type, the left side as text and the right as an image
        // button.
        actions.clear();
        bar = titleBar(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftType, "textView")
                .addAttribute(R.attr.leftText, "Back")
                .addAttribute(R.attr.rightType, "imageButton"), actions);
        assertEquals(2, bar.getChildCount());
        assertNull(bar.getCenterTextView());
        assertEquals("Back", bar.getLeftTextView().getText().toString());
        bar.getLeftTextView().performClick();
        bar.getRightImageButton().performClick();
        assertEquals(Arrays.asList(CommonTitleBar.ACTION_LEFT_TEXT, CommonTitleBar.ACTION_RIGHT_BUTTON), actions);
        // the right slot holds one view: a right text replaces the image button
        bar.setRightTextView(R.string.share_title_prefix, null);
        assertNull(bar.getRightImageButton());
        // The count stays 2 because the image button leaves as the text view arrives, and the new
        // view carries the title_bar_right_txt id.
        assertEquals(2, bar.getChildCount());
        assertSame(bar.getRightTextView(), bar.findViewById(R.id.title_bar_right_txt));
    }

    /**
     * Builds the bar inside a freshly set-up activity from the given attributes and wires its
     * listener to append each reported action code, so the list keeps the order of clicks.
     */
    private static CommonTitleBar titleBar(org.robolectric.android.AttributeSetBuilder attrs, List<Integer> actions) {
        AttributeSet set = attrs.build();
        CommonTitleBar bar = new CommonTitleBar(Robolectric.buildActivity(Activity.class).setup().get(), set);
        bar.setListener((View v, int action) -> actions.add(action));
        return bar;
    }

    /**
     * An empty channel falls back to "teach" on initChannel, while a non-empty one set beforehand
     * is left as it is.
     */
    @Test
    public void channelFallsBackToTeachAndIsKept() {
        // Setting "" first keeps the result independent of any channel left in the singleton by
        // earlier tests or app start.
        ChannelUtils.INSTANCE.setChannel("");
        ChannelUtils.INSTANCE.initChannel();
        assertEquals("teach", ChannelUtils.INSTANCE.getChannel());
        ChannelUtils.INSTANCE.setChannel("huawei");
        ChannelUtils.INSTANCE.initChannel();
        assertEquals("huawei", ChannelUtils.INSTANCE.getChannel());
    }
}
