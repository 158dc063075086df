/*
 * Shows a forum module's account screen as two cards, one of account actions and one of forum
 * links. On activity creation both card views are hidden and LoadCardsTask loads the module's
 * config and user when they are missing. It then builds fresh cards from that state, shows them,
 * rebuilds the options menu and fades out the progress bar. Each card item's click handler maps
 * its action string to an activity launch, a sign-in or sign-up started for a result, or a
 * sign-out confirmation. The menu offers refresh, which reloads the cards, and a search view whose
 * submitted query opens the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.data.model.ForumModuleSettings;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.AsyncTaskBase;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hes.press.sport.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * The most recently started load; refresh reads its status so a second load is not started
     * while this one is still running, while onActivityResult replaces it without checking.
     */
    private LoadCardsTask loadTask;

    /**
     * Load task for the screen: doInBackground fills in missing module state through loadUserData,
     * and onPostExecute rebuilds both cards from whatever state the account object then holds.
     */
    private final class LoadCardsTask extends AsyncTaskBase {
        private LoadCardsTask() {
        }

        protected final void onCancelled() {
        }

        /**
         * The Boolean result is handed to onPostExecute, which ignores it, so the cards are built
         * even after a failed load; with user still null the account card then offers sign-in
         * items.
         */
        protected final Object doInBackground() {
            return loadUserData();
        }

        protected final void onPostExecute(Object obj) {
            // The fragment may have been detached while the load ran, and getString, getActivity
            // and getView would then fail, so the whole rebuild is skipped.
            if (ForumAccountFragment.this.isAdded()) {
                // A new card is built on every load so its item list reflects the current sign-in
                // state; the first load attaches it with setCard, later loads pass it to the
                // existing card view instead.
                AccountCard accountCard = new AccountCard(appContext);
                accountCard.w();
                if (ForumAccountFragment.this.accountCard.getCard() == null) {
                    ForumAccountFragment.this.accountCard.setCard(accountCard);
                } else {
                    ForumAccountFragment.this.accountCard.a(accountCard);
                }
                ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

                // Same attach-or-replace step for the links card, whose People item depends on the
                // config and sign-in state just loaded.
                ForumLinksCard card = new ForumLinksCard(appContext);
                card.w();
                if (forumCard.getCard() == null) {
                    forumCard.setCard(card);
                } else {
                    forumCard.a(card);
                }
                forumCard.setVisibility(View.VISIBLE);
                // The options menu may have been built before this load, and its search item
                // depends on the config and the user, so it is built again.
                getActivity().supportInvalidateOptionsMenu();

                // getView can be null or lack the progress view by now; any failure is logged
                // instead of breaking the rebuild.
                try {
                    if (getView() != null) {
                        ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // The listener hides the bar when the fade ends; without it the bar would
                        // show again once the animation finished, since the view's own visibility
                        // is unchanged by the animation.
                        anim.setAnimationListener(new FadeOutListener(progressBar));
                        progressBar.startAnimation(anim);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        /**
         * Shows the progress bar before loading; if the view is not available yet the exception is
         * logged and loading still goes ahead.
         */
        protected final void onPreExecute() {
            try {
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        /**
         * Fetches only what is missing: config when account.config is null, the user when
         * account.user is null, so a refresh after a successful load fetches nothing and only
         * rebuilds the cards. Before loading the user, stored credentials are copied into the
         * forum manager if it has none. Any exception is logged and reported as false.
         */
        private Boolean loadUserData() {
            try {
                if (account.config == null)
                    appContext.forumManager.loadConfig(moduleId);
                // Credentials are needed only for loading the user, so they are copied only on
                // this branch and only when the manager has none, leaving credentials already held
                // by the manager untouched.
                if (account.user == null) {
                    if (!appContext.forumManager.hasCredentials()) {
                        String userName = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.forumManager.setCredentials(userName, password);
                    }
                    appContext.forumManager.loadUser(moduleId);

                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }
    }

    /**
     * Set only in onCreateOptionsMenu and only when the search item is made visible.
     */
    private SearchView searchView;


    /**
     * Hides the given progress bar at the end of its fade-out; the start and repeat callbacks do
     * nothing.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * Forum links card: always lists Statistics, and lists People before it when the member list
     * may be seen.
     */
    public final class ForumLinksCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        /**
         * Replaced with a new list on every call to c(), so items from an earlier build are not
         * carried over.
         */
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        /**
         * Row data for the links card; c() fills label, action and iconRes, and the click handler
         * registered in the constructor dispatches on action.
         */
        public final class ForumLinkItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public int iconRes;
            public String label;
            public String value;
            public String action;

            public ForumLinkItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // STATISTICS and PEOPLE each open their activity with the module id; any other
                // action string does nothing.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        // Assumes the clicked item is a ForumLinkItem, which holds for every item
                        // that c() puts on this card.
                        ForumLinkItem item = (ForumLinkItem) card;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }

        }

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header gets the forum title and no imageUrl, so its a(View) hides the header
            // icon.
            it.gmariotti.cardslib.library.a.i forumLinksCardHeader = new ForumLinksCardHeader(v);
            forumLinksCardHeader.A = getString(R.string.forum);
            return forumLinksCardHeader;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

            // People is shown when config is loaded, the member list is not hidden, and either
            // memberListEnabled is "1" or the user is signed in. Example: a guest with
            // memberListEnabled "0" gets no People row; the same account signed in gets it. A null
            // flag counts as not enabled, and a null config hides the row for everyone.
            boolean canSeeMembers = false;
            if (account.config != null)
                if (!account.isMemberListHidden()) {
                    if ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) || account.isSignedIn())
                        canSeeMembers = true;
                }
            if (canSeeMembers) {
                ForumLinkItem item = new ForumLinkItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            // Statistics is added unconditionally and last, so the card holds one or two rows.
            ForumLinkItem item = new ForumLinkItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final int d() {
            // Only the exact theme value "DARK" selects the dark row layout; every other value
            // gets the light one.
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumLinkItem item = (ForumLinkItem) card;
            txtLabel.setText(item.label);
            txtValue.setText(item.value);
            icon.setImageResource(item.iconRes);
            //using PorterDuff mode SRC_ATOP
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Header for the links card: shows the image at imageUrl when set, hides the icon
         * otherwise, and sets the title with a theme-dependent color.
         */
        public final class ForumLinksCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public ForumLinksCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            /**
             * A null view or a missing icon or title view is skipped rather than failing; an image
             * load error is logged and the title is still set.
             */
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        if (TextUtils.isEmpty(imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the previous controller lets the view reuse it, and
                                // autoplay is off so an animated image stays still.
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(ico.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView title = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        // Title color follows the same "DARK" test used for the layouts so header
                        // and rows match.
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }


    /**
     * Account card: its rows depend on sign-in state and on the module config and feature flags.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {

        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public final class AccountActionItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public int iconRes;
            public String label;
            public String value;
            public String action;

            public AccountActionItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // Dispatches on the action string: MESSAGE, CONVERSATION, SETTINGS and PEOPLE open
                // their activity with the module id, PROFILE also passes the user, SIGNIN and
                // SIGNUP go through the hosting activity for a result, and SIGNOUT asks for
                // confirmation. Unknown actions do nothing.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card) {
                        AccountActionItem item = (AccountActionItem) card;
                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            // Sign-in is checked again at click time because account.user is read
                            // here and sign-out may have cleared it after the card was built.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext,
                                    ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the hosting activity, so the result goes to that
                            // activity's onActivityResult with this request code.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext,
                            ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Confirmation dialog; the negative button has no listener, so
                            // choosing No only closes it.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // The in-memory user and the stored user name and
                                            // password are cleared before the sign-out task runs;
                                            // clearing the stored pair matters because
                                            // loadUserData copies stored credentials into the
                                            // forum manager whenever it has none.
                                            account.user = null;
                                            appContext.credentialStore.setUserName(account, null);
                                            appContext.credentialStore.setPassword(account, null);

                                            // The task calls the forum manager's sign-out and then
                                            // clears the manager's own copy of the credentials.
                                            new SignOutTask().execute();

                                            ((MainActivity) getActivity()).refreshNavigation();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }

        }

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // A signed-in user with a non-empty user name gets a header with that name and avatar;
            // otherwise the generic account title and no imageUrl, which makes the header show the
            // default avatar.
            AccountCardHeader accountCardHeader = new AccountCardHeader(
                    v);
            if (account.isSignedIn()
                    && !TextUtils
                    .isEmpty(account.user.userName)) {
                accountCardHeader.A = account.user.userName;
                accountCardHeader.imageUrl = account.user.avatarUrl;
            } else {
                accountCardHeader.A = getString(R.string.account);
            }
            return accountCardHeader;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Rows in order: signed out gives Sign in, then Sign up when config has signUpEnabled
            // "1"; signed in gives Messages and Conversations when each is enabled, then Profile
            // and Sign out. Example: a signed-in user with messages on and conversations off gets
            // Messages, Profile, Sign out; a guest with no config gets only Sign in.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            if (!account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (!account.isSignedIn()) {
                // A null config, for example after a failed load, hides Sign up, and only the
                // exact value "1" shows it.
                if (account.config != null && account.config.signUpEnabled != null
                        && account.config.signUpEnabled.equals("1")) {
                    AccountActionItem item = new AccountActionItem(this);
                    item.label = getString(R.string.sign_up);
                    item.action = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }

            if (account.isSignedIn() && account.isMessageEnabled()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.isConversationEnabled()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }


            if (account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountActionItem item = new AccountActionItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final int d() {
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 card, View view) {
            TextView txtLabel = (TextView) view.findViewById(R.id.row_label);
            TextView txtValue = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountActionItem item = (AccountActionItem) card;
            txtLabel.setText(item.label);
            txtValue.setText(item.value);
            icon.setImageResource(item.iconRes);
            //using PorterDuff mode SRC_ATOP
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        /**
         * Header for the account card; unlike the links header it never hides its icon and falls
         * back to a theme-specific default avatar when imageUrl is empty.
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // A user avatar URL takes precedence; load errors are logged and leave the
                        // icon as it was.
                        if (!TextUtils.isEmpty(imageUrl)) {
                            try {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(ico.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        } else {
                            // No avatar: fall back to the themed default image
                            try {
                                // The default avatar drawable follows the same "DARK" theme test
                                // as the layouts.
                                if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(ico.getController())
                                            .build());
                                } else {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
                                            .setAutoPlayAnimations(false)
                                            .setOldController(ico.getController())
                                            .build());
                                }
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView title = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(A);
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }

    /**
     * Kept so onQueryTextSubmit can collapse the search view after starting a search.
     */
    protected MenuItem searchItem = null;
    /**
     * Read from the fragment arguments and passed as ARG_MODULE_ID to every activity this screen
     * starts.
     */
    protected long moduleId;
    /**
     * Both card views are looked up in the activity's view hierarchy and stay hidden until the
     * first load completes.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    protected ApplicationContext appContext;
    /**
     * Module settings from the forum manager; the load fills its config and user, which the cards,
     * menu and click handlers all read.
     */
    private ForumModuleSettings account;

    /**
     * setHasOptionsMenu makes the fragment receive onCreateOptionsMenu; the cast requires the
     * application object to be an ApplicationContext.
     */
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Picks the dark or light screen layout with the same "DARK" theme test used throughout.
        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
            rootView = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            rootView = inflater.inflate(R.layout.forum_account_light, null);
        }

        return rootView;
    }

    /**
     * Needs ARG_MODULE_ID in the arguments; Bundle.getLong returns 0 when it is absent. Both cards
     * are hidden here so nothing shows until LoadCardsTask has built them, and the first load
     * starts immediately.
     */
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = appContext.forumManager.getModule(moduleId);

        accountCard = ((CardViewNative) getActivity().findViewById(R.id.card_account));
        accountCard.setVisibility(View.GONE);

        forumCard = ((CardViewNative) getActivity().findViewById(R.id.card_forum));
        forumCard.setVisibility(View.GONE);

        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    /**
     * Can run before the load finishes, when config and user may still be missing; the load's
     * onPostExecute invalidates the menu so this runs again with the loaded state. Any exception
     * during setup, such as a malformed action bar color, is logged and leaves the menu as
     * inflated.
     */
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);


        try {
            MenuItem mnuRefresh = menu.findItem(R.id.menu_refresh);

            searchItem = menu.findItem(R.id.menu_search);
            // Search is offered only when guest search is enabled or the user is signed in, and
            // only inside MainActivity; otherwise the item is hidden.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && (getActivity() instanceof MainActivity)) {
                searchItem.setVisible(true);

                searchView = (SearchView) searchItem.getActionView();
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // Searchable info is taken from the system search service for the host
                    // activity's component; if the service is unavailable the view works without
                    // it.
                    final SearchManager searchManager = (SearchManager) appContext
                            .getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager
                                .getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    // The fragment handles query submit and close itself, through
                    // onQueryTextSubmit and onClose.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                // Icon color follows the contrast color of the action bar background: when that
                // contrast is white, both refresh and search icons use the white versions,
                // otherwise the black ones. The refresh icon is only themed when search is
                // visible.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadata.theme.ActionBarBgColor)) == Color.WHITE) {
                    mnuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    mnuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);

                }
            } else {
                searchItem.setVisible(false);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Refresh starts a load only when the last one has finished; since loadUserData skips state
     * already loaded, this mostly rebuilds the cards. Every item, including refresh, is also
     * passed to the superclass.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only start a new load when none is running
                if (loadTask == null || loadTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only request code 111 reloads the cards; results with other codes get only the superclass
     * handling.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }

    }

    /**
     * Signs the module out through the forum manager, stores the outcome in signedOut, and clears
     * the manager's in-memory credentials.
     */
    private final class SignOutTask extends AsyncTaskBase {
        @Override
        protected final void onCancelled() {
        }

        private boolean signedOut;

        @Override
        protected final Object doInBackground() {
            // Credentials are cleared only after signOut returns, so they are still set during
            // that call; if signOut throws, the clearing lines do not run.
            signedOut = appContext.forumManager.signOut(moduleId);

            appContext.forumManager.userName = null;
            appContext.forumManager.password = null;

            return null;
        }

        @Override
        protected final void onPostExecute(Object obj) {
            try {
                if (!isAdded()) {
                    return;
                }

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPreExecute() {

        }
    }

    /**
     * Returning false lets the SearchView carry out its default close behavior.
     */
    public final boolean onClose() {
        return false;
    }

    /**
     * Opens the search activity with the module id and query, then collapses the search item.
     * Returning true marks the query as handled, so the SearchView does not take its default
     * submit action.
     */
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        searchItem.collapseActionView();
        return true;
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling.
     */
    public final boolean onQueryTextChange(String newText) {
        return false;
    }
}
