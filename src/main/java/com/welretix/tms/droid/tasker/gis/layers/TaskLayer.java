/*
 * A map layer with a search bar. It searches legend data taken from the host and a network source,
 * and shows the hits in a list. Picking a hit moves the camera and can drop a marker with a small
 * dialog. attach builds the marker dialog, listens for navigation, builds the sources and then the
 * search views. Typing runs afterTextChanged, which sends the query to SearchState and refills the
 * one results list that the adapter shows. Sources that answer later call back through
 * onResultsChanged or onResultsRefresh. pendingQuery keeps the typed text while a picked title is
 * shown, and the static flags are shared by every instance.
 */
package com.welretix.tms.droid.tasker.gis.layers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resource.views.ViewVisibility;

import app.resource.DimenIds;

import com.google.android.m4b.maps.GoogleMap;
import com.google.android.m4b.maps.model.BitmapDescriptorFactory;
import com.google.android.m4b.maps.model.LatLng;
import com.google.android.m4b.maps.model.LatLngBounds;
import com.google.android.m4b.maps.model.Marker;
import com.google.android.m4b.maps.model.MarkerOptions;
import com.welretix.droid.views.animation.AnimationEndListener;
import com.welretix.droid.views.animation.AnimationLoader;
import com.welretix.tms.droid.tasker.AnimResIds;
import com.welretix.tms.droid.tasker.ColorRes;
import com.welretix.tms.droid.tasker.DimenRes;
import com.welretix.tms.droid.tasker.DrawableRes;
import com.welretix.tms.droid.tasker.LayoutRes;
import com.welretix.tms.droid.tasker.TaskerApp;
import com.welretix.tms.droid.tasker.ViewIds;
import com.welretix.tms.droid.tasker.alerts.AlertTags;
import com.welretix.tms.droid.tasker.gis.search.NetworkSearchSource;
import com.welretix.tms.droid.tasker.gis.search.PlaceCategory;
import com.welretix.tms.droid.tasker.gis.search.SearchResult;
import com.welretix.tms.droid.tasker.gis.search.SearchSource;
import com.welretix.tms.droid.tasker.gis.search.SearchState;
import com.welretix.tms.droid.tasker.gis.search.places.PlaceSearch;
import com.welretix.tms.droid.tasker.gis.layers.adapter.SearchFilterAdapter;
import com.welretix.tms.droid.tasker.gis.layers.adapter.SearchResultAdapter;
import com.welretix.tms.droid.tasker.gis.layers.marker.icon.BitmapTinter;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.model.MapObjectGroup;
import com.welretix.tms.droid.tasker.model.MergedLegendItem;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Locale;

public class TaskLayer extends BaseMapLayer implements OnClickListener, TextWatcher, SearchSource.ResultListener {

	/**
	 * These two flags are static, so all TaskLayer instances share them and they outlive any one
	 * layer.
	 */
	private static boolean searchFocused;
	private static boolean searchVisible;
	private FrameLayout searchLayout;
	private FrameLayout markerDialog;
	/**
	 * Set by suspendMarkerDialog and cleared by restoreMarkerDialog; showMarkerDialog refuses to
	 * show the dialog while this or navigationActive is true.
	 */
	private boolean markerDialogHidden;
	private boolean navigationActive;
	private FrameLayout searchBarParent;
	private EditText searchBar;
	private View noDataView;
	private TextView titleText;
	private LinearLayout bgLayout;

	/**
	 * The horizontal list of source filters; it is visible only while the query has at least 2
	 * characters.
	 */
	private RecyclerView filterList = null;

	private RecyclerView resultsList;
	/**
	 * The only list the results adapter shows; SearchState.updateResults fills it in place, so it
	 * is cleared and the adapter notified, never replaced.
	 */
	private ArrayList<SearchResult> results;
	private SearchResultAdapter resultsAdapter;
	
	/**
	 * Set only by selectItem. While it is non-null, afterTextChanged ignores text changes, and the
	 * next touch on the bar puts this text back.
	 */
	private String pendingQuery;

	private SearchState searchState;
	private ArrayList<SearchSource> sources;
	/**
	 * The search marker is drawn at twice this value, so 200 by default.
	 */
	private float zIndex = 100;
	private Marker marker;
	private Bitmap markerIcon;

	private boolean restoreOnDetach = false;


	/**
	 * Any exception from remove is swallowed and the field is nulled anyway, so a second call
	 * leaves the marker alone and only hides the dialog again.
	 */
	private void clearMarker() {
		hideMarkerDialog();
		if (marker != null) {
			try {
				marker.remove();
			} catch (Exception ignored) {
			}
			marker = null;
		}
	}

	private void hideMarkerDialog() {
		ViewVisibility.hideAnimated(layerHost.getActivity(), markerDialog);
	}

	@Override
	public void attachLayer(MapLayer layer) {
		// do nothing.
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Unlike closeSearch, this leaves the search layout visible and searchVisible set: it only
	 * empties the query state and results and drops the keyboard.
	 */
	public void cancelSearch() {
		if (searchLayout != null) {
			searchLayout.setVisibility(View.VISIBLE);
			try {
				
				// The keyboard is hidden through the app's current activity. A null activity skips
				// that step, and any other exception is logged without stopping the cancel.
				Activity activity = TaskerApp.getInstance().getCurrentActivity();
				if(activity != null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchBarParent.getWindowToken(), 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(AlertTags.CRASH_LOG,
						"Crashed on: LocationSearchLayer - cancelSearch(): " + e.getMessage());
			}
			hideResultPanels();
			// Clearing pendingQuery makes later text changes run as searches again.
			pendingQuery = null;
			results.clear();
			resultsAdapter.notifyDataSetChanged();
			searchState.clear();
			searchBar.clearFocus();
			searchLayout.findViewById(ViewIds.cancel).setVisibility(View.GONE);
            layerHost.releaseFocus();
		}
		// Runs even when the search layout was never built.
		layerHost.unregisterLayer(this);
	}

	/**
	 * Clearing searchVisible makes the next map click reopen the bar through showSearchBar.
	 */
	public void closeSearch() {
		if (searchLayout != null) {
			searchLayout.setVisibility(View.VISIBLE);
            searchVisible = false;
			try {
				// Any exception while getting the input service is caught and logged, and the
				// close goes on.
				InputMethodManager imm = (InputMethodManager) TaskerApp.getInstance().getCurrentActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchBarParent.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(AlertTags.KEYBOARD_LOG, "InputMethodManager (close soft keyboard) returns null");
			}

			// The animation clears the bar's text when it ends; the GONE below hides the layout at
			// once without waiting for it.
			hideSearchLayer();
			hideResultPanels();
			pendingQuery = null;
			results.clear();
			resultsAdapter.notifyDataSetChanged();
			searchState.clear();
			searchBar.clearFocus();
			searchLayout.findViewById(ViewIds.cancel).setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
            layerHost.releaseFocus();
		}
		layerHost.unregisterLayer(this);
	}

	/**
	 * The setText("") at animation end fires afterTextChanged with an empty query, which clears
	 * the results and hides the filters and the cancel button.
	 */
	private void hideSearchLayer() {
		try {
			hideResultPanels();
			searchLayout.startAnimation(new AnimationLoader(layerHost.getActivity(),
					AnimResIds.fade_and_slide_out_to_top, new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					searchLayout.setVisibility(View.GONE);
					searchBar.setText("");
				}
			}).getAnimation());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public TaskLayer() {
	}

	/**
	 * Only panels that are visible now are animated, and each is set GONE when its fade ends, so
	 * it stays VISIBLE during the fade.
	 */
	private void hideResultPanels() {
		if (bgLayout != null && bgLayout.getVisibility() == View.VISIBLE) {
			bgLayout.startAnimation(new AnimationLoader(layerHost.getActivity(),
					AnimResIds.anim_fade_out, new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					bgLayout.setVisibility(View.GONE);
				}
			}).getAnimation());
		}
		if (resultsList != null && resultsList.getVisibility() == View.VISIBLE) {
			resultsList.startAnimation(new AnimationLoader(layerHost.getActivity(),
					AnimResIds.anim_fade_out, new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					resultsList.setVisibility(View.GONE);
				}
			}).getAnimation());
		}
		if (noDataView != null && noDataView.getVisibility() == View.VISIBLE) {
			noDataView.startAnimation(new AnimationLoader(layerHost.getActivity(),
					AnimResIds.anim_fade_out, new AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					noDataView.setVisibility(View.GONE);
				}
			}).getAnimation());
		}
	}

	/**
	 * Read from the intent extra "location_search_static_search_bar", false when absent. When
	 * true, map clicks are not taken and onMapReady shows the bar.
	 */
	private boolean staticSearchBar = false;

	/**
	 * Order matters. loadSources must fill `sources` before initSearchLayer hands it to the filter
	 * adapter and SearchState. showSearchBar needs the views that initSearchLayer creates.
	 */
	@Override
	public void attach(LayerHost host, FrameLayout container) {
		super.attach(host, container);
		staticSearchBar = host.getIntent().getBooleanExtra("location_search_static_search_bar", false);
        markerIcon =
                BitmapTinter.tint(
                        host.getActivity().getResources().getColor(ColorRes.selected_color_state),
                        DrawableRes.action_bar_search);

		// Inflated without a parent, added to the layer's container and kept GONE until a picked
		// item shows it.
		markerDialog = (FrameLayout) host.getActivity().getLayoutInflater().inflate(LayoutRes.map_search_layer_marker_dialog, null);
        this.container.addView(markerDialog);

		markerDialog.setVisibility(View.GONE);
		markerDialogHidden = false;

		titleText = markerDialog.findViewById(ViewIds.location_title);
		// Close removes both marker and dialog, while the handle below only hides the dialog and
		// keeps the marker.
		markerDialog.findViewById(ViewIds.close_action)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearMarker();
                    }
                });

		markerDialog.findViewById(ViewIds.handle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMarkerDialog();
			}
		});
		markerDialog.findViewById(ViewIds.center).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the current marker's position, so it relies on a marker existing while the
				// dialog can be tapped.
				animateToZoom(marker.getPosition(), 20);
			}
		});

		// Looked up by class name; if no such layer exists, navigation never affects the dialog.
		final UserLocationLayer layer = (UserLocationLayer) host.findLayer(UserLocationLayer.class.getName());
		if (layer != null) {
			layer.addNavigationListener(new UserLocationLayer.NavigationListener() {
				@Override
				public void onNavigationEnd() {
					navigationActive = false;
					// navigationActive is cleared before restoreMarkerDialog runs. After a suspend
					// the hidden flag is true, so this only resets the flag and the dialog stays
					// hidden.
					restoreMarkerDialog(false);
				}

				@Override
				public void onNavigationBegin() {
					// Suspend runs while navigationActive is still false, since
					// suspendMarkerDialog hides nothing once it is set.
					suspendMarkerDialog(false);
					navigationActive = true;
				}
			});
		}


		loadSources();
		initSearchLayer();
		showSearchBar();
		host.showPanel();
	}

	@Override
	public void onShown() {
		// Per LayerHost, onShown means another layer took the screen, so the search closes and the
		// keyboard goes away.
		closeSearch();
        layerHost.hideKeyboard();
	}

	/**
	 * Posted, so it runs after the current call returns. It refills the sources the search state
	 * and the filters hold.
	 */
	@Override
	public void onViewReady() {
		layerHost.post(new Runnable() {
			@Override
			public void run() {
				loadSources();
			}
		});
	}

	private void showMarkerDialog() {
		if (!markerDialogHidden && !navigationActive && markerDialog.getVisibility() != View.VISIBLE) {
			ViewVisibility.showAnimated(layerHost.getActivity(), markerDialog);
		}
	}

	/**
	 * Reads the host's groups, items and nearby items, plus a merged set of all three.
	 */
	private void loadSources() {
		final MapObjectGroup[] groups = layerHost.getGroups();
        final LegendItem[] items = layerHost.getItems();
        final LegendItem[] nearby = layerHost.getNearbyItems();

		final MergedLegendItem[] merge = MergedLegendItem.merge(groups, items, nearby);

        // The list is cleared and refilled rather than replaced, so the object handed to
        // SearchFilterAdapter and SearchState is the one refilled here.
        if (sources == null) {
            sources = new ArrayList<>();
        }
        sources.clear();
		// The categories are -1 for merged, 0 for groups, 1 for nearby and 2 for items. A null or
		// empty array adds no source; with no items, for example, there is no category 2 source.
		addSearchSource(merge, -1);
        addSearchSource(groups, 0);
        addSearchSource(items, 2);
        addSearchSource(nearby, 1);

        // The network source is added every time, under category 5.
        PlaceCategory networkCategory = new PlaceCategory(5);
        sources.add(new NetworkSearchSource(layerHost, new Handler(), networkCategory, this));

        for (SearchSource source : sources) {
            source.setResultListener(this);
        }
    }

    /**
     * Skips null and empty arrays, so PlaceSearch is never built over no items.
     */
    void addSearchSource(LegendItem[] items, int type) {
        if (items != null && items.length > 0) {
            PlaceSearch placeSearch = new PlaceSearch(items, new PlaceCategory(type));
            sources.add(placeSearch);
        }
    }


    /**
     * The filter list stays hidden until a query has at least 2 characters.
     */
    public void showSearchBar() {
		// searchVisible set here makes the next onMapClick close the search instead of opening it.
		searchVisible = true;
        searchLayout.setVisibility(View.VISIBLE);
        filterList.setVisibility(View.GONE);
		searchLayout.startAnimation(
				new AnimationLoader(layerHost.getActivity(),
						AnimResIds.fade_and_slide_in_from_top).getAnimation());
        searchLayout.findViewById(ViewIds.cancel).setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResultsChanged() {
        if (searchState != null && searchState.isChanged()) {
            searchState.applyQuery(searchState.getQuery());
            searchState.updateResults(results);
            resultsAdapter.notifyDataSetChanged();
            if (bgLayout != null && bgLayout.getVisibility() == View.VISIBLE) {
                if (results.isEmpty()) {
                    showNoData();
                } else {
                   showResults();
                }
            }
        }

    }

    /**
     * Each call inflates a new search layout, adds it to the container and replaces every view
     * field; onRemoved calls it again. It needs sources to be filled first.
     */
    public void initSearchLayer() {
        layerHost.registerLayer(this);
		searchLayout =
                (FrameLayout) layerHost
                        .getActivity()
                        .getLayoutInflater()
                        .inflate(LayoutRes.map_search_layer, null);

		searchLayout.setVisibility(View.GONE);

		layerHost.getActivity().getResources().getDimensionPixelSize(DimenRes.medium_icon_size);


		final boolean isRTL = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
				TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View
						.LAYOUT_DIRECTION_RTL);

		filterList = searchLayout.findViewById(ViewIds.search_filters);
		LinearLayoutManager filterManager = new LinearLayoutManager(layerHost.getActivity(), RecyclerView.HORIZONTAL, false);

        filterList.setLayoutManager(filterManager);
        SearchFilterAdapter filterAdapter = new SearchFilterAdapter(
                layerHost.getActivity(),
                sources
        );

		filterList.setAdapter(filterAdapter);


        // Built over the same sources list that loadSources refills.
        searchState = new SearchState(sources);

        searchLayout.findViewById(ViewIds.cancel).setOnClickListener(this);
		bgLayout = searchLayout.findViewById(ViewIds.bg_layout);
		searchBarParent = searchLayout.findViewById(ViewIds.search_bar_parent);
		searchBar = searchBarParent.findViewById(ViewIds.search_bar);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchBarParent.getLayoutParams();
		LinearLayout.LayoutParams paramsRtl = (LinearLayout.LayoutParams) searchBarParent.getLayoutParams();
		if (isRTL) {
			searchBarParent.setLayoutParams(params);
		} else {
			searchBarParent.setLayoutParams(paramsRtl);
		}

		// The size is given in pixels, with the font scale the user selected in Settings divided out
		float fontScale = layerHost.getActivity().getResources().getConfiguration().fontScale;
		// Example: a tiny_text of 30 px at font scale 1.5 gives 20 px; at scale 1 the division is
		// skipped.
		if(fontScale != 1) {
			searchBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, layerHost.getActivity().getResources().getDimensionPixelSize(DimenIds.tiny_text) / fontScale);
		} else {
			searchBar.setTextSize(TypedValue.COMPLEX_UNIT_PX, layerHost.getActivity().getResources().getDimensionPixelSize(DimenIds.tiny_text));
		}
		searchBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Puts the query back with the cursor at its end and shows the old results. The
				// setText fires afterTextChanged while pendingQuery is still set, so no new search
				// runs.
				if (pendingQuery != null) {
					searchBar.setText(pendingQuery);
					searchBar.setSelection(pendingQuery.length());
					searchBar.requestFocusFromTouch();
					pendingQuery = null;
					showBgLayout();
					showResults();
					return true;
				}
				return false;
			}
		});
		searchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus opens the background panel and the cancel button; losing focus
				// changes nothing.
				if (hasFocus) {
                    bgLayout.setVisibility(View.VISIBLE);
					searchLayout.findViewById(ViewIds.cancel).setVisibility(View.VISIBLE);
                    layerHost.hideKeyboard();
					searchFocused = true;
				}
			}
		});

		searchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While the bar has focus, touches on the layout are consumed; otherwise a touch
				// cancels the search and still falls through to the views below.
				if (searchFocused) return true;
				cancelSearch();
				return false;
			}
		});
		searchBar.addTextChangedListener(this);
        container.addView(searchLayout);
		resultsList = searchLayout.findViewById(ViewIds.recycler);
		noDataView = searchLayout.findViewById(ViewIds.no_data_to_show);
		results = new ArrayList<>();
		resultsAdapter = new SearchResultAdapter(layerHost.getActivity(), this, results);
		resultsList.setAdapter(resultsAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(layerHost.getActivity(), LinearLayoutManager.VERTICAL, false);
        resultsList.setLayoutManager(layoutManager);
		InputMethodManager imm = (InputMethodManager) TaskerApp.getInstance().getCurrentActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchBar, 0);
    }

	@Override
	public void onResultsRefresh() {
		if (searchState.isChanged()) {
			searchState.updateResults(results);
			resultsAdapter.notifyDataSetChanged();
			if (bgLayout != null && bgLayout.getVisibility() == View.VISIBLE) {
				if (results.isEmpty()) {
					showNoData();
				} else {
					showResults();
				}
			}
		}
	}

	@Override
	public String getZIndexKey() {
		return "location_search_layer_zindex";
	}

    @Override
    public synchronized void afterTextChanged(Editable query) {
		if (pendingQuery != null) {
			return;
		}
        String queryString = query.toString().trim().toLowerCase();
        if (queryString.length() == 0) {
            results.clear();
            searchState.clear();
            resultsAdapter.notifyDataSetChanged();
            filterList.setVisibility(View.GONE);
            searchLayout.findViewById(ViewIds.cancel).setVisibility(View.GONE);
            return;
        } else if (queryString.length() < 2) {
            noDataView.setVisibility(View.GONE);
            bgLayout.setVisibility(View.VISIBLE);
			searchLayout.findViewById(ViewIds.cancel).setVisibility(View.VISIBLE);
            layerHost.hideKeyboard();
            results.clear();
            searchState.clear();
            resultsAdapter.notifyDataSetChanged();
            return;
        } else {
            filterList.setVisibility(View.VISIBLE);
        }

        layerHost.dismissOverlay();

        // When applyQuery reports a change, results are refilled and shown, or the no-data view is
        // shown if empty. With no change, results already shown stay as they are; with none, the
        // no-data view is shown.
        if (searchState.applyQuery(queryString)) {
            showBgLayout();
			searchState.updateResults(results);
            resultsAdapter.notifyDataSetChanged();
			if (results.size() != 0) {
				showResults();
				return;
            }
		} else {
			if (!results.isEmpty()) {
				return;
			}
			showBgLayout();
        }
		showNoData();
    }

	private void showResults() {
		// Checking a height of 0 re-shows and fades in a list that is VISIBLE but has not been
		// laid out yet.
		if (resultsList.getVisibility() != View.VISIBLE || resultsList.getHeight() == 0) {
			resultsList.setVisibility(View.VISIBLE);
			resultsList.startAnimation(new AnimationLoader(
					layerHost.getActivity(),
					AnimResIds.anim_fade_in).getAnimation()
			);
		}
		if (noDataView.getVisibility() == View.VISIBLE) noDataView.setVisibility(View.GONE);
	}


	private void showNoData() {
		if (resultsList.getVisibility() == View.VISIBLE)
			resultsList.setVisibility(View.GONE);
		if (noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
			noDataView.startAnimation(new AnimationLoader(
					layerHost.getActivity(),
					AnimResIds.anim_fade_in).getAnimation()
			);
        }
    }

	/**
	 * Zeroes the search layout's padding only when the panel goes from hidden to shown.
	 */
	private void showBgLayout() {
        if (bgLayout != null && bgLayout.getVisibility() != View.VISIBLE) {
			searchLayout.setPadding(0, 0, 0, 0);
            bgLayout.setVisibility(View.VISIBLE);
			bgLayout.startAnimation(
					new AnimationLoader(layerHost.getActivity(),
							AnimResIds.anim_fade_in).getAnimation());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}


	@Override
	public void onRemoved() {
		initSearchLayer();
		showSearchBar();
        layerHost.showPanel();
	}

	@Override
	public float getZIndex() {
		return zIndex;
	}

	@Override
	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}


	@Override
	public void release() {
		// The marker goes first, then the tinted icon bitmap is recycled and nulled, so no marker
		// built from it is kept here.
		clearMarker();
		if (markerIcon != null) {
			markerIcon.recycle();
			markerIcon = null;
		}
		super.release();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.cancel) {
			// If pendingQuery is set, this setText is ignored by afterTextChanged and cancelSearch
			// then clears it. Otherwise the empty text clears the results.
			searchBar.setText("");
			cancelSearch();
			layerHost.releaseFocus();
			// Clearing searchFocused lets later touches on the layout cancel the search again.
			searchFocused = false;
			filterList.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onMapClick(LatLng point) {
		// With a static bar the click is left for other layers; otherwise clicks toggle the bar
		// and are always consumed.
		if (staticSearchBar) return false;
		if (!searchVisible) {
			showSearchBar();
			layerHost.showPanel();
		} else {
			closeSearch();
            layerHost.dismissOverlay();
        }
        return true;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		super.onMapReady(googleMap);
		if (staticSearchBar) {
			showSearchBar();
			layerHost.showPanel();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The tag marks the marker as this layer's. Tapping it shows the dialog unless it was
		// suspended, then zooms to 20; other markers go to the base class.
		if (marker.getTag() == this) {
			if (!markerDialogHidden) {
				showMarkerDialog();
			}
			animateToZoom(this.marker.getPosition(), 20);
			return true;
        } else {
            return super.onMarkerClick(marker);
        }
    }

    /**
     * The type numbers match those loadSources gives PlaceCategory. Type 5 gets a marker, and
     * types 1, 2 and 5 zoom to 20. Other types fit their bounds, for example a type 0 group with
     * bounds, or zoom to 8 when there are none.
     */
    public void selectItem(LegendItem item) {
		searchFocused = false;
        clearMarker();
		if (item != null) {
            if (item.type == 5) {
				showMarker(item);
            }

            if (item.type == 1 ||
                    item.type == 2 ||
                    item.type == 5) {
                animateToZoom(item.position, 20f);
            } else if (item.bounds != null) {
                fitBounds(item.bounds);
            } else {

                animateToZoom(item.position, 8f);
            }

			// pendingQuery must be set before the title is written, so that afterTextChanged
			// ignores the title instead of searching for it.
			pendingQuery = searchBar.getText().toString();
            searchBar.setText(item.title);
            searchBar.clearFocus();
            hideResultPanels();
        }
    }

    private void showMarker(LegendItem item) {
        MarkerOptions options = new MarkerOptions();
        options.flat(false);
        options.draggable(false);
        options.zIndex(zIndex * 2f);
        options.anchor(0.5f, 0.5f);
        options.position(item.position);
        options.icon(BitmapDescriptorFactory.fromBitmap(markerIcon));
        marker = googleMap.addMarker(options);
        marker.setTag(this);
        titleText.setText(item.title);
    }

    /**
     * markerDialogHidden ends up true on every call. The dialog is hidden only if it was not
     * already suspended and no navigation is running.
     */
    private void suspendMarkerDialog(final boolean anim) {
		if (!markerDialogHidden && !navigationActive) {
			if (markerDialog.getVisibility() == View.VISIBLE) {
				if (anim) {
					ViewVisibility.hideAnimated(layerHost.getActivity(), markerDialog);
				} else {
					markerDialog.setVisibility(View.GONE);
				}
			}
		}
		markerDialogHidden = true;
	}

	/**
	 * The dialog is shown only if it was not suspended and no navigation runs, yet
	 * markerDialogHidden always ends up false.
	 */
	private void restoreMarkerDialog(final boolean anim) {
		if (!markerDialogHidden && !navigationActive) {
			if (anim) {
				ViewVisibility.showAnimated(layerHost.getActivity(), markerDialog);
			} else {
				markerDialog.setVisibility(View.VISIBLE);
			}
		}
		markerDialogHidden = false;
	}

	@Override
	public void detachLayer(MapLayer layer) {
		super.detachLayer(layer);
		// markerDialogHidden is cleared before restoreMarkerDialog runs, so the dialog fades back
		// in unless navigation is active.
		if (restoreOnDetach) {
			restoreOnDetach = false;
			markerDialogHidden = false;
			restoreMarkerDialog(true);
		}
	}

}
