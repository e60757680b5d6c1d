/*
 * Shows one forum module's statistics as a list card: a background task fetches the counts from
 * the forum store, turns each present count into a labelled row and places it in the statistics
 * card, or shows the empty view when nothing comes back. A load starts when the activity is
 * created, when refresh is tapped and on an activity result with request code 111. The dark or
 * light variants of the layouts, row items and header title color follow whether the configured
 * primary background is "DARK". The task reads fields set in onActivityCreated (forum, statsCard,
 * emptyView), so those must be assigned before a load finishes.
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
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumDataStore;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.movie.news.app.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {

	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument and used as the key for every forum store call; a
	 * missing key gives Bundle's default of 0.
	 */
	protected long moduleId;

	private ForumAccount forum;
	private CardViewNative statsCard;
	private TextView emptyView;
	/**
	 * Holds the most recent load; the refresh item checks its status so that a second load is not
	 * started while one is still running.
	 */
	private LoadStatisticsTask loadTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;

		// Only the exact string "DARK" selects the dark layout; any other value, lowercase "dark"
		// included, falls back to light, and a null value throws.
		if (appContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_statistics_light, null);
		}
		return rootView;

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		moduleId = getArguments().getLong("ARG_MODULE_ID");

		forum = appContext.forumStore.getAccount(moduleId);

		// Both views are looked up in the activity's hierarchy and start hidden, so neither shows
		// until onPostExecute decides which one to reveal.
		statsCard = getActivity().findViewById(R.id.card_statistics_stats);
		statsCard.setVisibility(View.GONE);

		emptyView = getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		loadTask = new LoadStatisticsTask();
		loadTask.execute(new Void[0]);

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			// The refresh icon is white or black depending on the contrast color of the action bar
			// background; a malformed color string makes parseColor throw, which is logged and
			// leaves the icon set by the menu resource.
			if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.metadata.ActionBarBgColor)) == Color.WHITE) {
				refresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				refresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when there is no task yet or the last one has reached
			// FINISHED; taps while a load is running are ignored.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute(new Void[0]);
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; the result code and the returned data are not
		// checked.
		if (requestCode == 111) {
			loadTask = new LoadStatisticsTask();
			loadTask.execute(new Void[0]);
		}
	}

	private final class LoadStatisticsTask extends
			BackgroundTask {
		@Override
		protected final void onPreExecute() {
			try {
				// If the fragment has no view yet, the lookup throws, and the exception is logged
				// instead of the spinner being shown.
				ProgressBar prog = getView().findViewById(R.id.progress);
				prog.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// A null result here stands for a failed load and is handled in onPostExecute as a
			// failure with no message.
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			@SuppressWarnings("unchecked")
			ForumDataStore.ServiceResult<ForumStatistics> serviceResult = (ForumDataStore.ServiceResult<ForumStatistics>) result;
			// If the fragment is no longer attached, the whole result is dropped, including the
			// progress fade-out.
			if (isAdded()) {
				if (serviceResult != null && serviceResult.success && serviceResult.data != null) {

					// The default pattern groups digits by locale, so a totalPosts of 1234567 is
					// shown as "1,234,567" in an English locale.
					DecimalFormat df = new DecimalFormat();
					List<StatisticItem> stats = new ArrayList<StatisticItem>();

					// Each non-null count adds one row in a fixed order: threads, posts, members,
					// active members, online, guests. If only totalPosts and totalOnline are set,
					// the card has two rows.
					if (serviceResult.data.totalThreads != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_threads);
						item.value = df.format(serviceResult.data.totalThreads);
						stats.add(item);
					}

					if (serviceResult.data.totalPosts != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_posts);
						item.value = df.format(serviceResult.data.totalPosts);
						stats.add(item);
					}

					if (serviceResult.data.totalMembers != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_members);
						item.value = df.format(serviceResult.data.totalMembers);
						stats.add(item);
					}

					if (serviceResult.data.activeMembers != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.active_members);
						item.value = df.format(serviceResult.data.activeMembers);
						stats.add(item);
					}

					if (serviceResult.data.totalOnline != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.total_online);
						item.value = df.format(serviceResult.data.totalOnline);
						stats.add(item);
					}

					if (serviceResult.data.guestOnline != null) {
						StatisticItem item = new StatisticItem();
						item.label = getString(R.string.guest_online);
						item.value = df.format(serviceResult.data.guestOnline);
						stats.add(item);
					}

					// A success with no counts at all shows the empty view rather than a card with
					// only its header.
					if (stats.size() > 0) {
						StatisticsCard card = new StatisticsCard(appContext);
						card.items = stats;
						card.w();

						// The first successful load attaches the card; later loads hand the new
						// card to statsCard.a instead of calling setCard again.
						if (statsCard.getCard() == null) {
							statsCard.setCard(card);
						} else {
							statsCard.a(card);
						}

						statsCard.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					} else {
						statsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					// On failure the card is hidden, and a toast appears only when the result
					// carries a non-empty message; a null result, from an exception during
					// loading, fails silently apart from the empty view.
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					if (serviceResult != null) {
						if (serviceResult.message != null && serviceResult.message.length() > 0) {
							Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
						}
					}
				}

				try {
					if (getView() != null) {
						ProgressBar prog = getView().findViewById(R.id.progress);
						// The spinner fades out rather than disappearing at once, and
						// HideProgressListener sets it to GONE when the fade ends so it does not
						// remain visible.
						Animation fadeout = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeout.setAnimationListener(new HideProgressListener(prog));
						prog.startAnimation(fadeout);
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
			}
		}

		private ForumDataStore.ServiceResult<ForumStatistics> loadStatistics() {
			ForumDataStore.ServiceResult<ForumStatistics> serviceResult = null;
			try {
				// When the account has no statistics cached, the account is refreshed before the
				// statistics are requested; any exception is logged and null is returned.
				if (forum.statistics == null) {
					appContext.forumStore.refreshForumAccount(moduleId);
				}
				serviceResult = appContext.forumStore.getForumStatistics(moduleId);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return serviceResult;
		}

		@Override
		protected final void onCancelled() {

		}

	}

	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		/**
		 * Constructor to initialise the progressBar being passed in through the
		 * Animation.
		 */
		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		/**
		 * When the Animation has started, this method gets triggered.
		 */
		@Override
		public final void onAnimationStart(Animation animation) {

		}

		/**
		 * Sets the ProgressBar visibility to View.Gone when it is called.
		 */
		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * items must be assigned before rows are built, because c() iterates over it and a null list
	 * would throw.
	 */
	public final class StatisticsCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		List<StatisticItem> items;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> rows;

		public StatisticsCard(final Context context) {
			super(context);

		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Rows are rebuilt from items on every call, each copying the label and value.
			rows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			for (StatisticItem item : items) {
				StatisticRow row = new StatisticRow(this);
				row.label = item.label;
				row.value = item.value;
				// Every row uses the same list icon; only the label and value differ.
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}

			return rows;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listItem, View contentView) {
			TextView rowLabel = contentView.findViewById(R.id.row_label);
			TextView rowValue = contentView.findViewById(R.id.row_value);
			ImageView imageView = contentView.findViewById(R.id.icon);
			StatisticRow row = (StatisticRow) listItem;
			rowLabel.setText(row.label);
			// Values longer than 20 characters keep their first 19 and get "..." appended, so a
			// 25-character value is shown as 22 characters; a value of exactly 20 is shown in
			// full.
			if (row.value.length() > 20) {
				rowValue.setText(row.value.substring(0, 19) + "...");
			} else {
				rowValue.setText(row.value);
			}
			imageView.setImageResource(row.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return contentView;
		}

		@Override
		public final int d() {
			// Row layouts follow the same "DARK" rule as the fragment layout.
			if (appContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public final class StatisticRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {

			public String label;
			public String value;
			public int iconRes;

			public StatisticRow(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);

				// Tapping a row shows its full value in a long toast, which reveals any text cut
				// off by the truncation in a(listItem, contentView).
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listItem) {
						StatisticRow row = (StatisticRow) listItem;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}
				});

			}
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			HeaderCard header = new HeaderCard(v);
			// The header title comes from the statistics string resource; the header icon is shown
			// only when iconUrl is non-empty.
			header.A = getString(R.string.statistics);
			return header;
		}

		public final class HeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public HeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void a(View view) {
				// A null view, or missing icon or title views, is tolerated by skipping that part
				// of the binding.
				if (view != null) {

					SimpleDraweeView headerIco = view.findViewById(R.id.card_header_ico);
					if (headerIco != null) {
						// A null or empty iconUrl hides the icon; otherwise a controller is built
						// for the parsed URI, reusing the view's current controller, and any
						// exception is logged, leaving the icon as it was.
						if (TextUtils.isEmpty(iconUrl)) {
							headerIco.setVisibility(View.GONE);
						} else {
							try {
								headerIco.setController(com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false)
										.a(headerIco.getController()).c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView headerTitle = view.findViewById(R.id.card_header_title);

					if (headerTitle != null) {
						headerTitle.setText(A);
						// The title color follows the same "DARK" rule, using the theme's title
						// color resource.
						if (appContext.configManager.metadata.PrimaryBgColor.equals("DARK")) {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}

					}
				}
			}
		}
	}
}
