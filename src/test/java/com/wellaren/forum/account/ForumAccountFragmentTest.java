/*
 * Checks the account screen against the forum that the base class provides. It covers which rows
 * the account and forum cards show for guests and members, and how the forum's config flags and
 * the theme change them. It also checks which screen each row opens with which extras, and how
 * sign-out, search, refresh and result 111 behave. Each test sets credentials, theme or forum
 * answers before starting MainActivity, because the screen reads them while loading.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hes.press.sport.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class ForumAccountFragmentTest extends ForumTestBase {

    /**
     * Cards appear only once loading has finished, so every test waits for the account card before
     * reading it.
     */
    private MainActivity start() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        await(() -> activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View card(Activity activity) {
        return activity.findViewById(R.id.card_account);
    }

    /** Clicks the row and gives the activity that it started. */
    private Intent open(View card, String label, Class<?> screen) {
        click(card, label);
        // These rows start their screens through the application, so the intent is read from the
        // application's shadow rather than the activity's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Every screen must receive the module id, which is 1 in these tests' settings.
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    /** Whether the card's header icon asks for the same image as the request. */
    private static boolean avatarShows(View card, ImageRequest request) {
        // Compares image requests rather than pixels, so only the image asked for is checked.
        SimpleDraweeView avatar = (SimpleDraweeView) card.findViewById(R.id.card_header_ico);
        return ((PipelineDraweeController) avatar.getController())
                .isSameImageRequest(Fresco.newDraweeControllerBuilder().setImageRequest(request).build());
    }

    private static ImageRequest resource(int resId) {
        return ImageRequestBuilder.newBuilderWithResourceId(resId).build();
    }

    private static int color(View view) {
        // Throws ClassCastException if the background is not a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void startShowsSignedOutCardsInLightLayouts() throws Exception {
        // No credentials are stored, so the screen starts as a guest.
        MainActivity activity = start();
        View card = card(activity);
        // A guest's header reads "Account" and offers Sign in and Sign up; People on the forum
        // card shows the default config enables the member list.
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(card));
        assertEquals(asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        // The background sits on the card's parent; PrimaryBgColor from resources is not "DARK",
        // so the light layout is used.
        assertEquals(activity.getResources().getColor(R.color.theme_light_bg), color((View) card.getParent()));
        assertTrue(avatarShows(card, resource(R.drawable.default_avatar_light)));
    }

    @Test
    public void darkThemeShowsDarkLayouts() throws Exception {
        // Set before start because the theme is read when the screen is built.
        app.metadata.theme.PrimaryBgColor = "DARK";
        View card = card(start());
        assertEquals(app.getResources().getColor(R.color.theme_dark_bg), color((View) card.getParent()));
        // Dark layouts change the header title colour as well as the background.
        assertEquals(app.getResources().getColor(R.color.theme_dark_title),
                ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertTrue(avatarShows(card, resource(R.drawable.default_avatar_dark)));
    }

    @Test
    public void storedCredentialsSignTheMemberIn() throws Exception {
        // Stored before start so the first load signs the member in.
        storeCredentials("anna", "anna-secret");
        View card = card(start());
        // A member's header shows the user name in place of "Account", followed by Messages,
        // Conversations, Profile and Sign out.
        assertEquals(asList("anna", "Messages", "Conversations", "Profile", "Sign out"), texts(card));
        // The avatar comes from the avatarUrl in the forum's sign-in answer.
        assertTrue(avatarShows(card, ImageRequest.fromUri("http://localhost:8089/avatars/anna.png")));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        MainActivity activity = start();
        click(card(activity), "Sign in");
        // Sign in and Sign up start for a result, so they are read from the activity's shadow,
        // with request codes 3 and 7; Sign up also carries the module id.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(3, signIn.requestCode);
        click(card(activity), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        assertEquals(1L, signUp.intent.getLongExtra("ARG_MODULE_ID", 0));
        open(activity.findViewById(R.id.card_forum), "People", ForumPeopleActivity.class);
        open(activity.findViewById(R.id.card_forum), "Statistics", ForumStatisticsActivity.class);

        // Member rows need a signed-in start, so credentials are stored and a second activity is
        // started.
        storeCredentials("anna", "anna-secret");
        View card = card(start());
        open(card, "Messages", ForumMessageActivity.class);
        open(card, "Conversations", ForumConversationActivity.class);
        Intent profile = open(card, "Profile", ForumProfileActivity.class);
        // Profile also receives the member's name and user id, 1 here.
        assertEquals("anna", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    private static void answerSignOut(View card, int button) {
        click(card, "Sign out");
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt is the latest alert dialog, and its buttons are pressed directly.
        assertEquals("Do you want to sign out?", shadowOf(prompt).getMessage().toString());
        prompt.getButton(button).performClick();
    }

    @Test
    public void signOutAsksAndYesForgetsTheMember() throws Exception {
        storeCredentials("anna", "anna-secret");
        MainActivity activity = start();
        assertTrue(menu(activity).findItem(R.id.menu_search).isVisible());

        // Answering no keeps the member signed in, and the forum still counts one user online.
        answerSignOut(card(activity), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("anna", module.user.userName);
        assertEquals(1, app.forumManager.getStatistics(1).data.online.intValue());

        answerSignOut(card(activity), DialogInterface.BUTTON_POSITIVE);
        // Yes signs out asynchronously, so the test waits for the manager's user name to be
        // cleared.
        await(() -> app.forumManager.userName == null);
        // Sign-out clears the module's user, both manager credentials and both stored values, so
        // the next start is a guest.
        assertNull(module.user);
        assertNull(app.forumManager.password);
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        // The forum's online count drops to 0 once the session has ended.
        assertEquals(0, app.forumManager.getStatistics(1).data.online.intValue());
        // Search hides again because guest search is off in the default config.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void searchOpensTheSearchScreenWithTheQuery() throws Exception {
        storeCredentials("anna", "anna-secret");
        MainActivity activity = start();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        // With the default action bar colour the menu uses the white icons.
        assertEquals(R.drawable.ic_search_white_24dp, iconRes(search));
        assertEquals(R.drawable.ic_refresh_white_24dp, iconRes(menu(activity).findItem(R.id.menu_refresh)));
        // Submitting the query opens the search screen through the application with the module id
        // and the query.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("derby", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("derby", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void searchShowsForGuestsOnlyWhenTheForumAllows() throws Exception {
        assertFalse(menu(start()).findItem(R.id.menu_search).isVisible());
        // Drops the config from the first start so the second start's flags come only from the
        // edited answer.
        module.config = null;
        // Turns guest search on in the forum's config answer.
        editForum("\"guestSearchEnabled\": \"0\"", "\"guestSearchEnabled\": \"1\"");
        assertTrue(menu(start()).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void refreshAndResult111ReloadTheCards() throws Exception {
        // This colour's brightness is 220 by ColorUtils' formula, and the menu icons switch to
        // their black versions.
        app.metadata.theme.ActionBarBgColor = "#FFEB3B";
        storeCredentials("anna", "anna-secret");
        MainActivity activity = start();
        assertEquals(R.drawable.ic_refresh_black_24dp, iconRes(menu(activity).findItem(R.id.menu_refresh)));
        assertEquals(R.drawable.ic_search_black_24dp, iconRes(menu(activity).findItem(R.id.menu_search)));

        answerSignOut(card(activity), DialogInterface.BUTTON_POSITIVE);
        await(() -> app.forumManager.userName == null);
        // Sign-out alone does not rebuild the card, so it still shows the old name.
        assertEquals("anna", texts(card(activity)).get(0));
        // Result 111 makes the fragment reload, after which it shows the guest rows.
        deliverResult111(activity);
        await(() -> texts(card(activity)).equals(asList("Account", "Sign in", "Sign up")));

        // Refresh reloads with the newly stored credentials, so the new name appears without
        // restarting.
        storeCredentials("ben", "ben-secret");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        await(() -> texts(card(activity)).get(0).equals("ben"));
    }

    @Test
    public void configFlagsDecideTheRows() throws Exception {
        // Every quoted "1" in the forum answers becomes "0", turning all config flags off; then
        // only conversations are turned back on.
        editForum("\"1\"", "\"0\"");
        editForum("\"conversationEnabled\": \"0\"", "\"conversationEnabled\": \"1\"");
        MainActivity guest = start();
        // With sign-up off the guest loses Sign up, and with the member list off the forum card
        // loses People.
        assertEquals(asList("Account", "Sign in"), texts(card(guest)));
        assertEquals(asList("Forum", "Statistics"), texts(guest.findViewById(R.id.card_forum)));

        storeCredentials("ben", "ben-secret");
        MainActivity member = start();
        // Messages follows its flag off and Conversations its flag on; People shows for the member
        // even though the member list flag is off.
        assertEquals(asList("ben", "Conversations", "Profile", "Sign out"), texts(card(member)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(member.findViewById(R.id.card_forum)));
        // This member gets the light default avatar.
        assertTrue(avatarShows(card(member), resource(R.drawable.default_avatar_light)));
    }

    @Test
    public void refusedPasswordLeavesTheAccountSignedOut() throws Exception {
        // The forum refuses the password, so loadUser sets no user; config still loads, so Sign up
        // stays.
        storeCredentials("anna", "wrong");
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(card(start())));
    }

    @Test
    public void forumDownLeavesOnlySignInAndStatistics() throws Exception {
        // With the forum unreachable no config loads and every flag reads off, leaving only Sign
        // in and Statistics.
        forum.stop();
        MainActivity activity = start();
        assertEquals(asList("Account", "Sign in"), texts(card(activity)));
        assertEquals(asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }
}
