/*
 * Holds one cell's ids, set field by field, and gives them out as a JSON object, a one-element
 * array, or a plain summary string. toString tries the JSON form and falls back to the summary
 * when building the JSON fails.
 */
package cn.jpush.android.cell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A CDMA cell as CellInfoCollector reports it; toString is its JSON.
final class CellRecord {
    private int baseStationId;
    private int networkId;
    private int systemId;
    private int mcc;
    private String radioType;

    void setBaseStationId(int baseStationId) {
        this.baseStationId = baseStationId;
    }

    void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    void setMcc(int mcc) {
        this.mcc = mcc;
    }

    void setRadioType(String radioType) {
        this.radioType = radioType;
    }

    String summary() {
        // Example: radio "cdma", mcc 460, system 1, network 2, station 3 gives "cdma 460/1/2/3"; a
        // null radio type prints as "null".
        return this.radioType + " " + this.mcc + "/" + this.systemId + "/" + this.networkId + "/" + this.baseStationId;
    }

    private JSONObject toJson() throws JSONException {
        // A null radio type drops the radio_type key, since JSONObject.put with null removes the
        // mapping.
        return new JSONObject().put("radio_type", this.radioType).put("mcc", this.mcc).put("system_id", this.systemId)
                .put("network_id", this.networkId).put("base_station_id", this.baseStationId);
    }

    JSONArray toJsonArray() throws JSONException {
        return new JSONArray().put(toJson());
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return summary();
        }
    }
}
