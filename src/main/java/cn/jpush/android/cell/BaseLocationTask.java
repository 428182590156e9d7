/*
 * Base for a location request that gathers cell-tower data, Wi-Fi scan data and a cached location
 * id, with each piece gated by permission checks through SettingsUtil. start() fills the cell
 * cache, the Wi-Fi array and the cached id once per run, then calls the subclass's collect()
 * unless wifiOnly is set. stop() clears the running flag and releases the LocationCache.
 * requestUpdate() advances locationState, asks for a cell update, starts a Wi-Fi scan and posts
 * messages 1 and 5 to handler. The static helpers let code in this package change locationState
 * and paused, and show debug toasts.
 */
package cn.jpush.android.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.SettingsUtil;

import java.util.Date;

import org.json.JSONArray;

public abstract class BaseLocationTask {
   /**
    * Filled by the static initializer. Indexes 0 to 3 are passed to SettingsUtil.hasPermission,
    * and index 4 is the fallback location id.
    */
   private static final String[] strings;
   public static int defaultTimeoutMs = 15000;
   static boolean debug;
   /**
    * When false, requestUpdate with GPS enabled and Wi-Fi off posts message 5 after 8000 ms
    * instead of setting pendingScan.
    */
   public static boolean scanEnabled = true;
   Context context;
   private LocationCache locationCache;
   protected boolean ready;
   LocationHandler handler;
   private boolean gpsEnabled;
   private boolean started;
   private final Date createdAt;
   CellInfoCollector cellCollector;
   WifiScanner wifiScanner;
   private JSONArray cellJsonCache;
   boolean wifiOnly;
   private String cachedLocationId;
   JSONArray wifiJson;
   private int scanStatus;
   private boolean running;
   int[] cellIds;
   private boolean wifiReady;
   int retryCount;
   long lastUpdateTime;
   public String locationId;
   /**
    * requestUpdate acts only at 1 and moves the state to 2; the static helper below moves it to 3.
    */
   int locationState;
   boolean paused;
   /**
    * Set by requestUpdate when Wi-Fi is off, gpsEnabled is true and scanEnabled is true; cleared
    * when a Wi-Fi scan is started.
    */
   boolean pendingScan;
   final BroadcastReceiver receiver;

   /**
    * Keeps the application context for later permission checks, while the collectors and the cache
    * are built with the context as passed.
    */
   private BaseLocationTask(Context context) {
      this.gpsEnabled = false;
      this.started = false;
      this.createdAt = new Date();
      this.wifiOnly = false;
      this.running = false;
      this.receiver = new ConnectivityReceiver(this, (byte)0);
      this.context = context.getApplicationContext();
      this.cellCollector = new CellInfoCollector(context);
      this.wifiScanner = new WifiScanner(context);
      this.locationCache = new LocationCache(context);
   }

   /**
    * A null or empty id falls back to the table entry at index 4.
    */
   private BaseLocationTask(Context context, String locationId) {
      this(context);
      if(locationId == null || "".equals(locationId)) {
         locationId = strings[4];
      }

      this.locationId = locationId;
   }

   private BaseLocationTask(Context context, String locationId, boolean wifiOnly) {
      this(context, locationId);
      this.wifiOnly = wifiOnly;
   }

   /**
    * The private constructor chain applies the id fallback first, then wifiOnly, then gpsEnabled.
    */
   public BaseLocationTask(Context context, String locationId, boolean wifiOnly, boolean gpsEnabled) {
      this(context, locationId, wifiOnly);
      this.gpsEnabled = gpsEnabled;
   }

   /**
    * Sets locationState to 3 and returns 3, whatever state is passed.
    */
   static int access$3800(BaseLocationTask task, int state) {
      task.locationState = 3;
      return 3;
   }

   /**
    * Runs only when debug is set: it logs, then shows a short toast (duration 0 is
    * Toast.LENGTH_SHORT) of the message text on the application context.
    */
   static void access$4100(BaseLocationTask task, Object message) {
      if(debug) {
         message.toString();
         DebugLog.logInfo();
         String text = String.valueOf(message);
         Toast.makeText(task.context, text, 0).show();
      }
   }

   /**
    * True only when all four permissions at table indexes 2, 3, 1 and 0 are held; they are checked
    * in that order, stopping at the first one that is missing.
    */
   private static boolean hasPermissions(Context context) {
      return SettingsUtil.hasPermission(context, strings[2])?(SettingsUtil.hasPermission(context, strings[3])?(SettingsUtil.hasPermission(context, strings[1])?SettingsUtil.hasPermission(context, strings[0]):false):false):false;
   }

   static boolean access$4200(BaseLocationTask task, Context context) {
      return hasPermissions(context);
   }

   /**
    * Clears paused and returns false, ignoring the value passed.
    */
   static boolean access$4300(BaseLocationTask task, boolean value) {
      task.paused = false;
      return false;
   }

   /**
    * Reads the id from LocationCache rather than the locationId field, and turns null into an
    * empty string so callers never get null.
    */
   public final String getLocationId() {
      String id = this.locationCache.getCachedId();
      if(id == null) {
         id = "";
      }

      return id;
   }

   public final void setCellJsonCache(JSONArray cellJson) {
      this.cellJsonCache = cellJson;
   }

   /**
    * Returns null without the permission at index 2. On a CDMA phone it re-reads the collector's
    * current cell; otherwise it returns the array cached by start() or setCellJsonCache(), which
    * may itself be null.
    */
   public final JSONArray getCellJson() {
      if(!SettingsUtil.hasPermission(this.context, strings[2])) {
         return null;
      } else {
         return (JSONArray)(this.cellCollector.isCdmaPhone()?this.cellCollector.getCellJson():this.cellJsonCache);
      }
   }

   public final void setWifiJson(JSONArray wifiJson) {
      this.wifiJson = wifiJson;
   }

   public final JSONArray getWifiJson() {
      return (JSONArray)(this.wifiJson != null?this.wifiJson:null);
   }

   public abstract void collect();

   /**
    * Acts only when locationState is 1 and leaves it at 2, so a second call before the state is
    * reset does nothing. It dereferences handler, which must be assigned by then.
    */
   public final void requestUpdate() {
      if(this.locationState == 1) {
         CellLocation.requestLocationUpdate();
         this.locationState = 2;
         this.handler.sendEmptyMessage(1);
         if(this.wifiScanner.getWifiManager().isWifiEnabled()) {
            this.wifiScanner.getWifiManager().startScan();
            this.pendingScan = false;
         } else if(!this.gpsEnabled) {
            this.handler.sendEmptyMessageDelayed(5, 0L);
         } else {
            this.lastUpdateTime = System.currentTimeMillis();
            if(!scanEnabled) {
               this.handler.sendEmptyMessageDelayed(5, 8000L);
            } else {
               this.pendingScan = true;
            }
         }
      }
   }

   /**
    * The running flag makes repeated calls do nothing until stop() clears it.
    */
   public final void start() {
      if(!this.running) {
         this.running = true;
         if(SettingsUtil.hasPermission(this.context, strings[2])) {
            this.cellJsonCache = this.cellCollector.collectCellInfo();
         } else {
            DebugLog.logPermissionDenied();
            this.cellJsonCache = null;
         }

         boolean granted = SettingsUtil.hasPermission(this.context, strings[3]);
         if(!granted) {
            DebugLog.logPermissionDenied();
            this.wifiJson = null;
         } else if(!hasPermissions(this.context) && !SettingsUtil.isScanAllowed(this.context)) {
            this.wifiJson = null;
         } else {
            this.wifiReady = this.wifiScanner.isReady();
            if(this.wifiReady) {
               this.wifiJson = this.wifiScanner.getScanJson();
            } else {
               this.wifiJson = null;
            }
         }

         String id;
         if(!SettingsUtil.hasPermission(this.context, strings[0])) {
            DebugLog.logPermissionDenied();
            id = "";
            this.cachedLocationId = id;
         } else if(this.locationCache.isEnabled()) {
            this.locationCache.refresh();
            // A cached id younger than 30 seconds is reused.
            if(!"".equals(this.locationCache.getCachedId()) && this.locationCache.getCachedId() != null && System.currentTimeMillis() - this.locationCache.getCachedTime() < 30000L) {
               this.scanStatus = 0;
               id = this.locationCache.getCachedId();
               this.cachedLocationId = id;
            }
         } else {
            id = "";
            this.cachedLocationId = id;
         }

         // collect() is skipped for wifi-only tasks and whenever started is set.
         if(!this.started && !this.wifiOnly) {
            this.collect();
         }

      }
   }

   /**
    * Clears running so start() can gather again. The cache is released only under the same
    * conditions that let start() refresh it: the permission at index 0 and an enabled cache.
    */
   public final void stop() {
      this.running = false;
      if(SettingsUtil.hasPermission(this.context, strings[0]) && this.locationCache.isEnabled()) {
         this.locationCache.release();
      }

   }

   static {
      // Decodes the string table.
      String[] table = new String[5];
      // Each entry is XORed char by char with a key that repeats every five positions, then
      // interned and stored. stage picks the next slot, from 0 through 4, and the loop ends after
      // slot 4.
      String encoded = "";
      int stage = -1;
      int slot = 0;

      decode:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos;
         int pending;
         // A one-char entry goes straight to the XOR step. Otherwise the position test runs first,
         // which sends a non-empty entry to XOR and an empty one straight to storage.
         if(length == 1) {
            pos = 0;
            pending = 1;
         } else {
            pos = 0;
            pending = 0;
         }

         while(true) {
            if(pending != 0) {
               int keyIndex = pos;

               while(true) {
                  char ch = chars[pos];
                  int key;
                  switch(keyIndex % 5) {
                  case 0:
                     key = 57;
                     break;
                  case 1:
                     key = 106;
                     break;
                  case 2:
                     key = 110;
                     break;
                  case 3:
                     key = 86;
                     break;
                  default:
                     key = 72;
                  }

                  chars[pos] = (char)(ch ^ key);
                  ++keyIndex;
                  // This always breaks for a non-empty array, so each pass XORs one char and the
                  // outer loop then advances pos.
                  if(length != 0) {
                     break;
                  }

                  pos = length;
               }

               pos = keyIndex;
               pending = 0;
               continue;
            }

            if(length <= pos) {
               String decoded = (new String(chars)).intern();
               switch(stage) {
               case 0:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 1;
                  slot = 2;
                  continue decode;
               case 1:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 2;
                  slot = 3;
                  continue decode;
               case 2:
                  table[slot] = decoded;
                  slot = 4;
                  encoded = "";
                  stage = 3;
                  continue decode;
               case 3:
                  table[slot] = decoded;
                  break decode;
               default:
                  table[slot] = decoded;
                  encoded = "";
                  stage = 0;
                  slot = 1;
                  continue decode;
               }
            }

            pending = 1;
         }
      }

      strings = table;
   }
}
