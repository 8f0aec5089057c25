/*
 * Looks up places by free text through the platform Geocoder and turns each address into a type-5
 * LegendItem wrapped in a PlaceSearchResult. search runs on the caller's thread: it clears the old
 * places and starts a worker thread. The worker posts its addresses to the handler, and addPlaces
 * runs there only if the query is still the current one. addPlaces then marks the group changed
 * and calls onResultsRefresh so the list can be rebuilt.
 */
package com.welretix.tms.droid.tasker.gis.search;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import com.google.android.m4b.maps.model.LatLng;
import com.welretix.tms.droid.tasker.gis.layers.LayerHost;
import com.welretix.tms.droid.tasker.gis.layers.terrace.legend.LegendItem;
import com.welretix.tms.droid.tasker.gis.search.places.PlaceSearchResult;

import java.util.List;

/**
 * Places anywhere, looked up by name with the platform's geocoder on a background thread; they
 * arrive on the handler and the listener hears onResultsRefresh. A place is a LegendItem of type 5.
 */
public class NetworkSearchSource extends SearchGroup {

    /**
     * Upper bound on the addresses asked of the geocoder per query.
     */
    private static final int MAX_RESULTS = 5;

    private final LayerHost host;
    private final Handler handler;
    private final PlaceCategory category;
    private String query;

    public NetworkSearchSource(LayerHost host, Handler handler, PlaceCategory category, ResultListener listener) {
        this.host = host;
        this.handler = handler;
        this.category = category;
        setResultListener(listener);
    }

    @Override
    protected SearchResult createResult() {
        // The header carries no place and a -1 span, so nothing in it is highlighted.
        return new PlaceSearchResult(category, null, -1, -1);
    }

    @Override
    public PlaceCategory getCategory() {
        return category;
    }

    /**
     * A new query drops the places of the last one and starts a lookup; true when there were places.
     */
    @Override
    protected boolean search(final String query) {
        // Taken before the clear, so dropping the old places still counts as a change in
        // applyQuery.
        boolean had = !items.isEmpty();
        // Repeating the current query keeps its places and starts no new lookup.
        if (query.equals(this.query)) {
            return had;
        }
        this.query = query;
        items.clear();
        // Geocoder lookups block on the network, hence the worker thread below.
        final Geocoder geocoder = new Geocoder(host.getMapHost());
        new Thread() {
            @Override
            public void run() {
                List<Address> found;
                try {
                    found = geocoder.getFromLocationName(query, MAX_RESULTS);
                } catch (Exception e) {
                    // Any failure counts as no addresses, so nothing is added and the list stays
                    // empty.
                    found = null;
                }
                final List<Address> addresses = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A slower earlier lookup is dropped: after typing "ber" then "berl", the
                        // "ber" answer arrives with this.query already "berl".
                        if (addresses != null && !addresses.isEmpty() && query.equals(NetworkSearchSource.this.query)) {
                            addPlaces(query, addresses);
                        }
                    }
                });
            }
        }.start();
        return had;
    }

    private void addPlaces(String query, List<Address> addresses) {
        for (Address address : addresses) {
            LegendItem place = new LegendItem();
            place.type = 5;
            // getMaxAddressLineIndex is -1 when the address has no lines, and the feature name is
            // used instead.
            place.title = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
            place.name = place.title;
            place.position = new LatLng(address.getLatitude(), address.getLongitude());
            // The span is where the query sits in the lower-cased name: "Main Street" with
            // "street" gives start 5 and length 6. The start is -1 when the query isn't found.
            addItem(new PlaceSearchResult(category, place, place.name.toLowerCase().indexOf(query), query.length()));
        }
        setChanged();
        if (listener != null) {
            listener.onResultsRefresh();
        }
    }
}
