/*
 * Shows a forum module's statistics as one card of labelled rows, loaded by a background task.
 * onActivityCreated looks up the module's settings and the card and empty views, hides both, and
 * starts a StatisticsTask. The refresh menu item and onActivityResult start further tasks. Each
 * task's fetchStatistics asks the forum manager for the data. Its onPostExecute turns every
 * non-null count into a StatisticItem, builds a StatisticsListCard from them, shows either the
 * card or the empty view, and fades out the progress bar. The task reads moduleId, moduleSettings
 * and both views, which onActivityCreated sets.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.StatisticItem;
import com.wellaren.data.model.ForumModuleSettings;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager.ServiceResult;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hes.press.sport.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate and used for the theme, resources and the forum manager. The cast there
     * throws ClassCastException if the application object is not an ApplicationContext.
     */
    protected ApplicationContext app;
    protected long moduleId;
    private CardViewNative statisticsCard;

    private TextView emptyView;
    private ForumModuleSettings moduleSettings;
    /**
     * Holds the most recent task, so the refresh handler can check its status before starting
     * another.
     */
    private StatisticsTask statisticsTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call Android never calls onCreateOptionsMenu, and the refresh item never
        // appears.
        setHasOptionsMenu(true);
        app = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Only the exact value "DARK" picks the dark layout; any other value gets the light one.
        // Passing a null parent means the root's layout parameters from the XML are not applied.
        if (app.metadata.theme.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the argument is missing, Bundle.getLong returns 0, and that id is passed on to the
        // manager unchanged.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        moduleSettings = app.forumManager.getModule(moduleId);
        // The views are looked up through the whole activity rather than this fragment's view, so
        // the ids must be unique in the activity's layout.
        statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
        // The card and the empty view both stay hidden until the task's result decides which one
        // to show.
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView)getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        statisticsTask = new StatisticsTask();
        statisticsTask.execute();
    }

    /**
     * Card whose rows come from items. The caller must assign items first, because c() loops over
     * it and would throw NullPointerException if it were still null.
     */
    public final class StatisticsListCard
            extends it.gmariotti.cardslib.library.prototypes.a_2 {
        public StatisticsListCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            StatisticsCardHeader cardHeader = new StatisticsCardHeader(
                    v);
            // The header title is the localized "statistics" string.
            cardHeader.A = getString(R.string.statistics);
            return cardHeader;
        }

        @Override
        protected final void b() {
            a(false);
        }

        /**
         * Filled by onPostExecute with one entry per statistic that the server returned.
         */
        List<StatisticItem> items;

        private List<c_2> rows;

        @Override
        protected final List<c_2> c() {
            // The list is rebuilt on every call, so calling c() again replaces the rows rather
            // than adding duplicates.
            rows = new ArrayList<c_2>();
            for (StatisticItem item : items) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = item.label;
                row.value = item.value;
                // Every row gets the same list icon; only the label and the value differ.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }

            return rows;
        }

        @Override
        public final View a(c_2 object, View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRow row = (StatisticsRow) object;
            label.setText(row.label);
            // Values longer than 20 characters are cut: a 25-character value shows its first 19
            // characters plus "...", 22 characters in all. A value of exactly 20 characters is
            // shown whole. The row's click toast still shows the full value.
            if (row.value.length() > 20) {
                value.setText(row.value.substring(0, 19) + "...");
            } else {
                value.setText(row.value);
            }
            icon.setImageResource(row.iconRes);
            // The icon is tinted with the fixed ARGB colour (200, 60, 178, 239), whatever the
            // theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int d() {
            // The row layout follows the same "DARK" test as onCreateView, so the rows match the
            // fragment's theme.
            if (app.metadata.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            }
            return R.layout.forum_statistics_cardwithlist_item_light;
        }

        public final class StatisticsCardHeader
                extends it.gmariotti.cardslib.library.a.i {
            // Header icon URL; the icon is hidden when it is empty
            public String iconUrl;

            public StatisticsCardHeader(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // Each lookup is null-checked, so a layout without the icon or title view just
                // skips that part.
                if (view != null) {
                    SimpleDraweeView cardHeaderIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (cardHeaderIcon != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            cardHeaderIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller to the builder lets Fresco reuse it
                                // when the view is bound again. A parse or build failure is
                                // logged, and the icon keeps whatever it showed before.
                                cardHeaderIcon.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
                                        .setAutoPlayAnimations(false)
                                        .setOldController(cardHeaderIcon.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView cardHeaderTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (cardHeaderTitle != null) {
                        cardHeaderTitle.setText(A);
                        // The title colour comes from a resource chosen by the theme, not from the
                        // layout XML.
                        if (app.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            cardHeaderTitle.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            cardHeaderTitle.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        public final class StatisticsRow
                extends a_3 {
            public String label;
            public String value;

            public int iconRes;

            /**
             * Each row gets a click listener that shows its full, untruncated value in a long
             * toast.
             */
            public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);

                a(new d_2() {
                    @Override
                    public final void a(c_2 card) {
                        StatisticsRow item = (StatisticsRow) card;
                        Toast.makeText(app, item.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    private final class StatisticsTask extends AsyncTaskBase {
        /**
         * Returns null whenever any exception is thrown, including one from loadConfig.
         * onPostExecute treats null like a failed result.
         */
        private ServiceResult<ForumStatistics> fetchStatistics() {
            ServiceResult<ForumStatistics> result = null;
            try {
                // When the module's statistics settings are still null, the module config is
                // loaded first, before the statistics are requested.
                if (moduleSettings.statistics == null) {
                    app.forumManager.loadConfig(moduleId);
                }

                result = app.forumManager.getStatistics(moduleId);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;

        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        protected final void onPostExecute(Object result) {
            // The cast is unchecked; it relies on doInBackground returning what fetchStatistics
            // produced.
            ServiceResult<ForumStatistics> statisticsResult = (ServiceResult<ForumStatistics>) result;

            // Views and getString are touched only while the fragment is attached; getString
            // throws IllegalStateException once it is detached.
            if (isAdded()) {

                // A null result, an unsuccessful result, and a successful result with no data are
                // all handled the same way: the card is hidden and the empty view shown.
                if (statisticsResult == null || statisticsResult.success == false || statisticsResult.data == null) {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);

                    // A toast appears only when the server sent a non-empty message.
                    if (statisticsResult != null && statisticsResult.message != null && statisticsResult.message.length() > 0) {
                        Toast.makeText(getActivity(), statisticsResult.message, Toast.LENGTH_LONG).show();
                    }
                } else {

                    // The default DecimalFormat uses the device locale's pattern, so in an English
                    // locale 1234567 becomes "1,234,567".
                    DecimalFormat formatter = new DecimalFormat();

                    List<StatisticItem> itemList = new ArrayList<StatisticItem>();

                    // Each count becomes a row only when it is non-null, and the order is fixed:
                    // threads, posts, members, active members, online, guests. If only posts and
                    // guests are present, the card has two rows in that order.
                    if (statisticsResult.data.threads != null) {
                        StatisticItem item = new StatisticItem();
                        item.label = getString(R.string.total_threads);
                        item.value = formatter.format(statisticsResult.data.threads);
                        itemList.add(item);
                    }

                    if (statisticsResult.data.posts != null) {
                        StatisticItem item = new StatisticItem();
                        item.label = getString(R.string.total_posts);
                        item.value = formatter.format(statisticsResult.data.posts);
                        itemList.add(item);
                    }

                    if (statisticsResult.data.members != null) {
                        StatisticItem item = new StatisticItem();
                        item.label = getString(R.string.total_members);
                        item.value = formatter.format(statisticsResult.data.members);
                        itemList.add(item);
                    }

                    if (statisticsResult.data.activeMembers != null) {
                        StatisticItem item = new StatisticItem();
                        item.label = getString(R.string.active_members);
                        item.value = formatter.format(statisticsResult.data.activeMembers);
                        itemList.add(item);
                    }

                    if (statisticsResult.data.online != null) {
                        StatisticItem item = new StatisticItem();
                        item.label = getString(R.string.total_online);
                        item.value = formatter.format(statisticsResult.data.online);
                        itemList.add(item);
                    }

                    if (statisticsResult.data.guests != null) {
                        StatisticItem item = new StatisticItem();
                        item.label = getString(R.string.guest_online);
                        item.value = formatter.format(statisticsResult.data.guests);
                        itemList.add(item);
                    }

                    // A successful response with no counts at all shows the empty view, just like
                    // a failure.
                    if (itemList.size() > 0) {
                        StatisticsListCard statisticsCardWithList = new StatisticsListCard(
                                app);
                        statisticsCardWithList.items = itemList;
                        // items is assigned before w() is called, so the rows are built from this
                        // result's list.
                        statisticsCardWithList.w();

                        // The first result attaches the card with setCard; later refreshes hand
                        // the new card to the existing view through a().
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(statisticsCardWithList);
                        } else {
                            statisticsCard.a(statisticsCardWithList);
                        }
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                try {

                    // The progress bar is found through the fragment's own view; when that view is
                    // gone, the fade is skipped.
                    if (getView() != null) {
                        ProgressBar pb = (ProgressBar) getView().findViewById(
                                R.id.progress);

                        Animation aniFade = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_out_fast);
                        // The listener hides the bar once the fade ends. Without it the bar would
                        // be drawn again after the animation, because the animation only changes
                        // how the bar is drawn.
                        aniFade.setAnimationListener(new HideProgressListener(pb));

                        pb.startAnimation(aniFade);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            // If getView() is null this throws NullPointerException, which is logged. The task
            // then runs with no visible progress.
            try {

                ProgressBar pb = (ProgressBar) getView().findViewById(
                        R.id.progress);
                pb.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. That
            // is logged, and the refresh item keeps the icon set in the menu XML.
            int color = Color.parseColor(app.metadata.theme.ActionBarBgColor);
            // A white icon is used only when getContrastColor returns Color.WHITE. Any other result
            // uses the black icon.
            if (ColorUtils.getContrastColor(color) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new task starts only when there is none or the last one has finished, so
                // repeated taps during a load do not start overlapping fetches.
                if (statisticsTask == null || statisticsTask.status == AsyncTaskBase.TaskStatus.FINISHED) {
                    statisticsTask = new StatisticsTask();
                    statisticsTask.execute();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used only in onPostExecute to hide the progress bar when its fade-out animation ends.
     */
    final class HideProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code of 111 reloads the statistics whatever the resultCode is, and without the
        // status check the refresh handler makes.
        if (requestCode == 111) {
            statisticsTask = new StatisticsTask();
            statisticsTask.execute();
        }
    }
}
