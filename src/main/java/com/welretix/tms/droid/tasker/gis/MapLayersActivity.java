/*
 * Lets the user turn automatic map layer image download on or off, and choose between all growers
 * and a picked subset. onCreate loads the stored choices from GrowerSelectionPrefs, tints the
 * radios, wires the switch and radios, and fills a searchable grower list whose starting selection
 * comes from the prefs. Nothing is saved while editing. Back and the action item both call
 * confirmExit, which compares the screen with the stored settings. If anything differs, it shows a
 * confirm dialog whose OK path writes the prefs, starts MapLayerImagesDownloadService and
 * finishes. With no change the activity simply finishes.
 */
package com.welretix.tms.droid.tasker.gis;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.LocationPermissionActivity;
import c.c.a.e0.SearchableSelectionAdapter;
import c.c.a.e0.SelectAllHeader;
import c.c.a.e0.SelectionItemHolder;

import com.welretix.droid.views.ActionBarItem;
import com.welretix.droid.views.listener.ActionListener;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.StringIds;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog;
import com.welretix.tms.droid.tasker.popups.ConfirmDialog.ConfirmListener;
import com.welretix.tms.droid.tasker.gis.layers.MapLayerImagesDownloadService;
import com.welretix.tms.droid.tasker.gis.properties.MapLayersRepository;
import com.welretix.tms.droid.tasker.gis.model.Grower;
import com.welretix.tms.droid.tasker.settings.SettingsActivity2;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings for auto-download of map layers.
 */
public class MapLayersActivity extends LocationPermissionActivity
	implements ActionListener {


	/** Settings for storing auto-download growers */
	protected GrowerSelectionPrefs	downloadSettings;

	/** Map layer model from the application */
	protected MapLayersRepository		growerModel;

	// UI elements from the settings page
	protected SwitchCompat							enableSwitch;
	protected RelativeLayout						contentLayout;
	protected TextView									sizeLabel;
	protected RadioButton							allGrowersRadio;
	protected RadioButton							selectedGrowersRadio;
	protected LinearLayout						selectionContent;
	View.OnClickListener				selectionListener;
	protected SearchableSelectionAdapter<Grower>	growerAdapter;
	boolean								selectionChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences(SettingsActivity2.class.getName(), MODE_PRIVATE);
		// Get the grower list from the model
		growerModel = ((TaskerApp) getApplication()).getMapLayersRepository();
		// Holds the saved enable flag, all-growers flag and grower set. Both the initial UI state
		// and confirmExit's change check read from it.
		downloadSettings = new GrowerSelectionPrefs(this);

		setContentView(LayoutRes.activity_map_layers);

		setTitle(StringIds.nav_map_layers);
		applyTheme();

		// Get the UI elements we need to hide or show
		contentLayout = findViewById(ViewIds.main_content);
		selectionContent = findViewById(ViewIds.selection_content);
		allGrowersRadio = findViewById(ViewIds.all_growers_selection);
		selectedGrowersRadio = findViewById(ViewIds.selected_growers_selection);

		// Both entries of the colour list below use this same colour, so the radios are tinted
		// alike whether checked or not.
		int primary = getResources().getColor(ColorRes.map_layers_selected_text_color);

		// Apply the primary color to the radios
		int[][] states = new int[][] {
			new int[] {android.R.attr.state_checked},
			new int[] {}
		};
		int[] colors = new int[] {
			primary,
			primary
		};
		ColorStateList tintList = new ColorStateList(states, colors);
		CompoundButtonCompat.setButtonTintList(allGrowersRadio, tintList);
		CompoundButtonCompat.setButtonTintList(selectedGrowersRadio, tintList);

		// Click listener for selection
		selectionListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The chosen radio is disabled and the other is enabled, so the current choice
				// cannot be clicked again. The grower list is visible only for the
				// selected-growers choice. INVISIBLE keeps its space otherwise.
				if (view == allGrowersRadio) {
					allGrowersRadio.setEnabled(false);
					allGrowersRadio.setChecked(true);
					selectedGrowersRadio.setEnabled(true);
					selectedGrowersRadio.setChecked(false);
					selectionContent.setVisibility(View.INVISIBLE);
				} else {  // assumes selectedGrowersRadio
					allGrowersRadio.setEnabled(true);
					allGrowersRadio.setChecked(false);
					selectedGrowersRadio.setEnabled(false);
					selectedGrowersRadio.setChecked(true);
					selectionContent.setVisibility(View.VISIBLE);
				}
			}
		};

		// Setup selection buttons
		if (downloadSettings.isAutoDownloadEnabled() && !downloadSettings.isAllGrowersSelected()) {
			allGrowersRadio.setChecked(false);
			selectedGrowersRadio.setChecked(true);
		} else {
			allGrowersRadio.setChecked(true);
			selectedGrowersRadio.setChecked(false);
		}

		// Get the size control
		sizeLabel = findViewById(ViewIds.sizeText);

		// Setup enable switch
		enableSwitch = findViewById(ViewIds.enable_switch);
		// The switch starts from the saved flag. Later toggles only change the display until
		// confirmExit saves them.
		enableSwitch.setChecked(downloadSettings.isAutoDownloadEnabled());
		updateSizeDisplay();  // this also applies the current radio selection
		enableSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updateSizeDisplay();
			}
		});

		// Setup toggle listeners
		allGrowersRadio.setOnClickListener(selectionListener);
		selectedGrowersRadio.setOnClickListener(selectionListener);

		// Setup grower list
		setupGrowerList();
	}

	protected void setupGrowerList() {
		Grower[] theGrowers = TaskerApp.getInstance().getMapLayersRepository().getGrowers();
		// A null grower array becomes an empty one so the adapter can still be built.
		if(theGrowers == null) theGrowers = new Grower[0];

		// Create a list
		RecyclerView list = findViewById(ViewIds.itemsView);
		RelativeLayout selectionView = findViewById(ViewIds.main_searchable_selection_view);

		// Setup adapter
		int headerTextColor = getResources().getColor(ColorRes.map_layers_selected_text_color);
		// The assignment inside the call stores the adapter in growerAdapter, which confirmExit
		// reads for the current selection. Items start checked from the saved grower set.
		list.setAdapter(
			growerAdapter = new SearchableSelectionAdapter<Grower>(
				selectionView,
				new SelectAllHeader(this, StringIds.select_all_highlighted_growers, headerTextColor, headerTextColor),
				theGrowers,
				new NameComparator(),
				downloadSettings.getSelectedGrowers()
			) {
				@Override
				protected ItemHolder<Grower> createViewHolder(int viewType) {
					return new SelectionItemHolder<>(
						getApplication(), this,
						headerTextColor, headerTextColor
					);
				}

				@Override
				protected String getLabel(Grower o) {
					// Rows and search use the grower's name as the label.
					return o.name;
				}
			}
		);

		// Setup layout and item dividers
		list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

	}

	/**
	 * Name comparator - case-sensitive compare of two grower names
	 */
	protected class NameComparator implements Comparator<Grower> {
		@Override
		public int compare(Grower grower1, Grower grower2) {
			// String.compareTo is case-sensitive, so uppercase sorts first. For example, "Zeta"
			// comes before "alpha".
			return grower1.name.compareTo(grower2.name);
		}

		@Override
		public boolean equals(Object object) {
			return false;
		}
	}

	/**
	 * Update the size and enable field information
	 */
	protected void updateSizeDisplay() {
		if (enableSwitch.isChecked()) {
			enableSwitch.getThumbDrawable().setColorFilter(getResources().getColor(ColorRes.map_layers_selected_text_color), PorterDuff.Mode.MULTIPLY);
			enableSwitch.getTrackDrawable().setColorFilter(getResources().getColor(ColorRes.map_layers_auto_download_switch_bg), PorterDuff.Mode.MULTIPLY);
			contentLayout.setVisibility(View.VISIBLE);
			// Dividing bytes by 1048576 (1024 × 1024) gives megabytes. For example, 5242880 bytes
			// shows as 5.00Mb, with the decimal separator taken from the default locale.
			double sizeMb = growerModel.getImagesSize() / 1048576.0;
			sizeLabel.setText(String.format("%.2fMb", sizeMb));
			// Replays the current radio choice, so the radios' enabled states and the list's
			// visibility match it once the content is shown.
			if (allGrowersRadio.isChecked())
				selectionListener.onClick(allGrowersRadio);
			else
				selectionListener.onClick(selectedGrowersRadio);
		} else {
			// Turning the switch off only hides the content. The radio states stay as they were.
			contentLayout.setVisibility(View.GONE);
			enableSwitch.getThumbDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			enableSwitch.getTrackDrawable().setColorFilter(getResources().getColor(ColorRes.map_layers_auto_download_switch_unchecked_bg), PorterDuff.Mode.MULTIPLY);
		}
	}

	/**
	 * Hosted action listener
	 *
	 * @param item Item that was hit.
	 * @param itemId Id of the item that was hit.
	 */
	@Override
	public void onItemAction(ActionBarItem item, int itemId) {
		// The action item leads to the same confirm flow as the back button.
		confirmExit();
	}

	@Override
	public boolean usesThemedActionBar() {
		return true;
	}

	@Override
	public boolean usesTabs() {
		return false;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	/**
	 * Request exit, will confirm changes
	 */
	protected void confirmExit() {
		// Determine if anything has changed
		if (enableSwitch.isChecked()) {
			// With the switch on, it counts as a change if auto-download was saved as off, or if
			// the all-or-selected choice differs from the saved one. Only when both match are the
			// grower sets compared.
			if (
				!downloadSettings.isAutoDownloadEnabled() ||
					(allGrowersRadio.isChecked() != downloadSettings.isAllGrowersSelected())
			) {
				// Change in enable state
				selectionChanged = true;
			} else {
				// Check changes on growers
				Set<Grower> selectedGrowers = this.growerAdapter.getSelectedItems();
				Set<Grower> oldGrowers = downloadSettings.getSelectedGrowers();
				// Equal size plus containment means the two sets are the same. For example, saved
				// {A, B} and current {A, C} both have size 2, but containsAll fails, so a change
				// is flagged.
				if (
					(selectedGrowers.size() != oldGrowers.size()) ||
						!selectedGrowers.containsAll(oldGrowers)
				) {
					// Something changed between the two selections
					selectionChanged = true;
				}
			}
		} else {
			// With the switch off, it counts as a change only if auto-download was saved as on.
			if (downloadSettings.isAutoDownloadEnabled()) {
				selectionChanged =true;
			}
		}

		// selectionChanged is never cleared in this class, so once a change has been detected,
		// every later exit attempt shows the dialog.
		if (selectionChanged) {
			// Need to warn about doing the save
			int message;
			if (enableSwitch.isChecked()) {
				// An empty subset gets the no-growers message. Any other enabled state gets the
				// change message, and a disabled switch gets the delete-all message.
				message = selectedGrowersRadio.isChecked() && this.growerAdapter.getSelectedItems().size() == 0 ?
					StringIds.auto_download_config_no_growers_Selected : StringIds.auto_download_config_confirm_text_change;
			} else message = StringIds.auto_download_config_confirm_text_delete_all;

			// Show the dialog, and handle the exit state
			int titleId;
			int okId;
			int notOkId;
			ConfirmListener listener;

			// A subset choice with nothing picked gets an error-titled dialog. Its revert button
			// finishes without saving, and cancel keeps the user on this screen.
			if (selectedGrowersRadio.isChecked() && this.growerAdapter.getSelectedItems().size() == 0) {
				titleId = StringIds.pref_error;
				okId = StringIds.utils_button_revert_text;
				notOkId = StringIds.logout_cancel_button_text;

				listener = new ConfirmListener() {
					@Override
					public void onConfirm() {
						finish();
					}

					@Override
					public void onCanceled() {
					}
				};
			} else {
				titleId = StringIds.auto_download_config_confirm_title;
				okId = StringIds.dialog_ok_button;
				notOkId = StringIds.logout_cancel_button_text;

				listener = new ConfirmListener() {
					@Override
					public void onConfirm() {
						// The enable flag is written only when it differs from the saved value.
						if (enableSwitch.isChecked()) {
							if (!downloadSettings.isAutoDownloadEnabled())
								downloadSettings.setAutoDownloadEnabled(true);
							if (allGrowersRadio.isChecked()) {
								// Save as all-growers, clear the grower list as well
								downloadSettings.setSelectedGrowers(new HashSet<Grower>(), true);
							} else {
								downloadSettings.setSelectedGrowers(growerAdapter.getSelectedItems(), false);
							}
						} else {
							// disable auto-download
							if (downloadSettings.isAutoDownloadEnabled())
								downloadSettings.setAutoDownloadEnabled(false);
						}

						// Check for error
						if (enableSwitch.isChecked() && !allGrowersRadio.isChecked() && downloadSettings.getSelectedGrowers().size() == 0) {
							Toast.makeText(getApplicationContext(), "Error: no growers selected - please select at least one grower to proceed", Toast.LENGTH_LONG).show();
							selectionChanged = true; // keep the change flag set
							return;
						}

						// Start the download service
						MapLayerImagesDownloadService.startDownload(MapLayersActivity.this);
						finish();
					}

					@Override
					public void onCanceled() {
						// Cancelling the change dialog leaves the screen without saving.
						finish();
					}
				};
			}

			// Every exit with a detected change waits for the user's answer here. The listener
			// decides whether to save, finish or stay.
			ConfirmDialog.showFull(
				this,
				titleId,
				message,
				okId,
				notOkId,
				listener
			);

		} else {
			// Nothing has to be saved, so just go back!
			finish();
		}
	}
}
