/*
 * Writes the serving cell's primary scrambling code straight into the collector's psc field on
 * each cell location change.
 */
package cn.jpush.android.cell;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.gsm.GsmCellLocation;

// Listens to the phone for CellInfoCollector: keeps the serving cell's primary scrambling code.
final class PhoneStateMonitor extends PhoneStateListener {
    private final CellInfoCollector collector;

    PhoneStateMonitor(CellInfoCollector collector) {
        this.collector = collector;
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        // Only GSM cell locations carry a scrambling code; any other kind leaves the last value
        // unchanged.
        if (location instanceof GsmCellLocation) {
            this.collector.psc = ((GsmCellLocation) location).getPsc();
        }
    }
}
