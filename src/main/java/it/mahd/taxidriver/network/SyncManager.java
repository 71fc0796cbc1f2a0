/*
 * Posts a device's data to the server and turns the JSON reply into a sync result for registered
 * listeners. syncDocsByParam refuses to start while isSyncRunning reports the sync task running.
 * Otherwise it calls onSyncStart on each listener and posts TASK_SYNC_DATA as a background task.
 * onDoInBackgroundTask passes the DeviceModel to getDataByParam, which POSTs it as JSON, times the
 * call with PrintingEventListener and parses the reply with parsetoObject. On failure it returns a
 * model marked as an error and calls onSyncError on each non-null listener. onBackgroundTaskResult
 * then hands the result to every listener's onSyncedData.
 */
package it.mahd.taxidriver.network;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fenritor.android.task.BaseAsyncTask;
import com.fenritor.ui.app.kbase.KBaseActivity;
import com.fenritor.ui.app.kbase.core_app.BaseAppManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.mahd.taxidriver.app.DDAppManager;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.ConfigServer;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.model.ThongTinKhachHang;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager extends BaseAppManager implements ISyncManager {
	public static final MediaType JSON
			= MediaType.parse("application/json; charset=utf-8");
	/**
	 * Task id that links the task posted in syncDocsByParam to its cases in onDoInBackgroundTask
	 * and onBackgroundTaskResult, and to the running check in isSyncRunning.
	 */
	private static final int TASK_SYNC_DATA 	= 1825;
	private DDApplication mDDApplication;
	/**
	 * Copy-on-write list, so each notification loop walks a snapshot: a listener registered or
	 * removed during a loop is not seen until the next loop.
	 */
	private List<ISyncDataCallback> mSyncDataCallbacks = new CopyOnWriteArrayList<>();
	public SyncManager(Context context) {
		super(context);
	}
	
	@Override
	public void onActivityStateChanged(KBaseActivity activity, int state) {
		super.onActivityStateChanged(activity, state);
	}

	@SuppressWarnings("unused")
	@Override
	protected void onActivityResumed(Activity activity) {
		super.onActivityResumed(activity);
	}
	
	@SuppressWarnings("unused")
	@Override
	protected void onDestroy() {

	}

	@Override
	public Object onDoInBackgroundTask(BaseAsyncTask task, int id, Object param) {
		// Ids other than TASK_SYNC_DATA go to the base class unchanged.
		switch (id) {
		case TASK_SYNC_DATA:
			// getDataByParam catches Exception itself, so this catch only sees failures outside
			// it, such as a param that is not a DeviceModel. The exception object is then returned
			// as the task result instead of being rethrown.
			try {
				return getDataByParam((DeviceModel) param);
			} catch (Exception e) {
				Log.e("SyncManager", e.toString());
				return e;
			}

		default:
			return super.onDoInBackgroundTask(task, id, param);
		}
		
	}

	/**
	 * Always returns a model and never throws from its own body. A 2xx reply gives the parsed
	 * model, and any other HTTP status, an IOException or any other exception gives a model with
	 * error true and state -1. Its timing always comes from the listener at the end.
	 */
	private TaxiModel getDataByParam(DeviceModel deviceModel) {
		TaxiModelNew taxiModelNew = new TaxiModelNew();
		PrintingEventListener listener = new PrintingEventListener();
		try {
			String urlServer = Url.getDataUrl(mContext);
			// A new client is built for each sync, with a 3 second connect timeout and a 2 second
			// read timeout, and with the timing listener attached to this call only.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(3, TimeUnit.SECONDS)
					.readTimeout(2, TimeUnit.SECONDS)
					.eventListener(listener)
					.build();
			RequestBody requestBody = RequestBody.create(JSON, deviceModel.toPostContent());
			// The device's token goes in a "token" header, and "Connection: close" asks the server
			// to drop the connection after the reply.
			Request request = new Request.Builder()
					.url(urlServer)
					.addHeader("Accept","application/json")
					.addHeader("Connection","close")
					.addHeader("token", deviceModel.getToken())
					.post(requestBody)
					.build();

			// Try-with-resources closes the response on every path, including when parsing fails.
			try (Response response = client.newCall(request).execute()) {
				if (response.isSuccessful()) {
					// peekBody with Long.MAX_VALUE reads the whole body into memory. parsetoObject
					// never throws and does not set the error flag, so a 2xx reply with bad JSON
					// comes back as a plain model with default fields.
					taxiModelNew = parsetoObject(response.peekBody(Long.MAX_VALUE).string());
				} else {
					taxiModelNew.setError(true);
					taxiModelNew.setState(-1);
					// The HTTP status (for example 500) is kept so callers can tell a server
					// refusal apart from the code 100 used below for network failures.
					taxiModelNew.setHttpErrorCode(response.code());
					taxiModelNew.setTimingStartToEnd(10000);
					for (ISyncDataCallback syncDataCallback : mSyncDataCallbacks) {
						if (null != syncDataCallback) {
							syncDataCallback.onSyncError(response.message());
							Log.w(TAG, "Loi ket noi tu okHttp..." + response.message());
						}
					}
				}
			} catch (IOException ex) {
				taxiModelNew.setError(true);
				taxiModelNew.setState(-1);
				// Code 100 marks a transport failure such as a timeout or refused connection,
				// since no HTTP status exists.
				taxiModelNew.setHttpErrorCode(100);
				taxiModelNew.setTimingStartToEnd(10000);
				for (ISyncDataCallback syncDataCallback : mSyncDataCallbacks) {
					if (null != syncDataCallback) {
						syncDataCallback.onSyncError(ex.toString());
						Log.w(TAG, "Loi ket noi..." + ex.toString());
					}
				}
				Log.e(TAG, "error in getting response for json post request okhttp");
			}
		} catch (Exception e) {
			// Unlike the two branches above, this one leaves the HTTP error code unset.
			taxiModelNew.setError(true);
			taxiModelNew.setState(-1);
			taxiModelNew.setTimingStartToEnd(10000);
			e.printStackTrace();
			for (ISyncDataCallback syncDataCallback : mSyncDataCallbacks) {
				if (null != syncDataCallback) {
					syncDataCallback.onSyncError(e.toString());
				}
			}
		}
		// Replaces the 10000 set by the error branches. The value is the measured milliseconds if
		// callEnd fired, and 100000000 if callFailed fired or the call never started.
		taxiModelNew.setTimingStartToEnd(listener.timingStartToEnd);
		return taxiModelNew;
	}

	/**
	 * Never throws: any parse error is logged, and the model is returned with every field set
	 * before the failure. The twelve top-level fields from State to TimeUpdate are read with get
	 * methods that throw when a key is missing. So a reply lacking "Rank" keeps only the command
	 * taken from "State", and input that is not a JSON object gives an empty model. Fields read
	 * with an isNull guard are simply skipped when absent or null.
	 */
	public static TaxiModelNew parsetoObject(String data){

		TaxiModelNew taxiModel = new TaxiModelNew();
		try {

			JSONObject json = new JSONObject(data);
			taxiModel.setCommand(json.getInt("State"));
			taxiModel.setRank(json.getInt("Rank"));
			taxiModel.setMsg(json.getString("Message"));
			taxiModel.setFee(json.getDouble("Fee"));
			taxiModel.setDistance(json.getDouble("Distance"));
			taxiModel.setGps(json.getInt("Gps"));
			taxiModel.setGsm(json.getInt("Gsm"));
			taxiModel.setZone(json.getInt("InArea"));
			taxiModel.setDriverName(json.getString("DriverName"));
			taxiModel.setDriverId(json.getString("DriverId"));
			taxiModel.setManv(json.getString("Manv"));
			taxiModel.setTimeUpdate(json.getString("TimeUpdate"));

			if(!json.isNull("KhoaTai")){
				taxiModel.setKhoaTai(json.getBoolean("KhoaTai"));
			}
			if(!json.isNull("DhId")){
				taxiModel.setDhId(json.getString("DhId"));
			}
            if(!json.isNull("MatDongHo")){
                taxiModel.setMatDongHo(json.getBoolean("MatDongHo"));
            }

			if (!json.isNull("Point")) {
				JSONObject jp = json.getJSONObject("Point");
				if (jp != null) {
					if(jp.has("lat"))
						taxiModel.setLat(Double.valueOf(jp.getString("lat")));
					if(jp.has("lng"))
						taxiModel.setLng(Double.valueOf(jp.getString("lng")));
					if(jp.has("addr"))
						taxiModel.setAddressPassenger(jp.getString("addr"));
				}
			}

			if(!json.isNull("Angle"))
				taxiModel.setAngle(json.getString("Angle"));

			if(!json.isNull("Version"))
				taxiModel.setVersion(json.getString("Version"));

			if(!json.isNull("CatureImageConfig")){
				JSONObject configCamera = json.getJSONObject("CatureImageConfig");
				taxiModel.setTimeStep(configCamera.getInt("TimeStep"));
				taxiModel.setCountImage(configCamera.getInt("Count"));
				taxiModel.setCameaLocation(configCamera.getInt("CameraLocation"));
				taxiModel.setImageHeight(configCamera.getInt("ImageHeight"));
				taxiModel.setImageWidth(configCamera.getInt("ImageWidth"));
				// Runs after the top-level "DhId" read, so a camera config's DhId overrides it.
				taxiModel.setDhId(configCamera.getString("DhId"));
			}

			if(!json.isNull("ViTien")){
				taxiModel.setViTien(json.getDouble("ViTien"));
			}

			if(!json.isNull("ViTien2")){
				taxiModel.setViTien2(json.getDouble("ViTien2"));
			}

			if(!json.isNull("Vote")){
				taxiModel.setVote(json.getDouble("Vote"));
			}
			if(!json.isNull("SoCuocNhan")){
				taxiModel.setSoCuocNhan(json.getInt("SoCuocNhan"));
			}
			if(!json.isNull("SoCuocHuy")){
				taxiModel.setSoCuocHuy(json.getInt("SoCuocHuy"));
			}
			if(!json.isNull("SoCuocDuocDieu")){
				taxiModel.setSoCuocDuocDieu(json.getInt("SoCuocDuocDieu"));
			}

			// Commands 24 and 15 read the "Info" fields one by one. name, phone and note are
			// required there, and a missing one ends the parse before "ThongTinKhachHang" and
			// "Config" are read.
			if (taxiModel.getCommand() == 24 || taxiModel.getCommand() == 15) {
				if(!json.isNull("Info")){
					JSONObject info = json.getJSONObject("Info");
					if(!info.isNull("location")) {
						JSONObject location = info.getJSONObject("location");
						taxiModel.setInfo_lat(location.getDouble("lat"));
						taxiModel.setInfo_long(location.getDouble("lng"));
						taxiModel.setInfo_address(location.getString("addr"));
					}
					taxiModel.setInfo_name(info.getString("name"));
					taxiModel.setInfo_phone(info.getString("phone"));
					taxiModel.setInfo_note(info.getString("note"));

					if (!info.isNull("isselloff")) {
						taxiModel.setSellOff(info.getBoolean("isselloff"));
					}
					if(!info.isNull("selloffcode")){
						taxiModel.setSellOffCode(info.getString("selloffcode"));
					}

					if(!info.isNull("moneyselloff")){
						taxiModel.setMoneySellOff(info.getDouble("moneyselloff"));}
					if(!info.isNull("ispercent")){
						taxiModel.setPerCent(info.getBoolean("ispercent"));}
					if(!info.isNull("Id")){
						taxiModel.setId(info.getString("Id"));}
					if(!info.isNull("condition")){
						JSONArray array = info.getJSONArray("condition");
						// An empty "condition" array sets SealNew false. An absent or null one
						// leaves it unchanged.
						if(array != null && array.length() >0 ){
							Gson gson = new Gson();
							ArrayList<ConditionModel> sell_condition = gson.fromJson(array.toString(), new TypeToken<ArrayList<ConditionModel>>(){}.getType());
							taxiModel.setConditionSeal(sell_condition);
							taxiModel.setSealNew(true);
						}else {
							taxiModel.setSealNew(false);
						}
					}
					if (!info.isNull("description")){
						taxiModel.setDescription(info.getString("description"));
					}
				}
			}

            // Runs for every command, so "Info" is also mapped whole into ThongTinKhachHang by
            // Gson.
            if(!json.isNull("Info")){
                JSONObject info = json.getJSONObject("Info");
                Gson gson = new Gson();
                ThongTinKhachHang infoNew = gson.fromJson(info.toString(), ThongTinKhachHang.class);
                taxiModel.setThongTinKhachHang(infoNew);
            }



			// Comes after the "Info" mapping, so a top-level "ThongTinKhachHang" replaces that
			// object when both are present.
			if(!json.isNull("ThongTinKhachHang")){
				JSONObject infoClient = json.getJSONObject("ThongTinKhachHang");
				Gson gson1 = new Gson();
				ThongTinKhachHang thongTinKhachHang = gson1.fromJson(infoClient.toString(), ThongTinKhachHang.class);
				taxiModel.setThongTinKhachHang(thongTinKhachHang);
			}

			if (taxiModel.getCommand() == 25) {
				Log.d("TaxiModel","config "+ json.isNull("Config"));

				if(!json.isNull("Config")){
					JSONObject infoConfig = json.getJSONObject("Config");

					// countdown, rotate, timesync and tungdiem_new are all required once "Config"
					// exists, and a missing one ends the parse before the Gson mapping below.
					taxiModel.setCountDown(infoConfig.getString("countdown"));
					taxiModel.setRotate(infoConfig.getString("rotate"));
					taxiModel.setTimeSync(infoConfig.getString("timesync"));
					taxiModel.setTungdiem(infoConfig.getBoolean("tungdiem_new"));
					Log.d("TaxiModel","syncManager "+taxiModel.getCountDown() );
				}
			}

			if (taxiModel.getCommand() == 26) {
				if(!json.isNull("GetLog")) {
					JSONObject infoLog = json.getJSONObject("GetLog");
					taxiModel.setFileName(infoLog.getString("FileName"));
					taxiModel.setTimeFileLog(infoLog.getString("Time"));
				}
			}

			// For any command, including 25, the whole "Config" object is also mapped into a
			// ConfigServer.
			if(!json.isNull("Config")){
				JSONObject infoConfig = json.getJSONObject("Config");
				Gson gson = new Gson();
				ConfigServer config = gson.fromJson(infoConfig.toString(), ConfigServer.class);
				taxiModel.setConfigServer(config);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return taxiModel;
    }


	@Override
	public void onBackgroundTaskResult(BaseAsyncTask task, int taskId,
			Object param, Object result) {
		super.onBackgroundTaskResult(task, taskId, param, result);
		switch (taskId) {
		case TASK_SYNC_DATA:
            // The result is cast to TaxiModel, which is what getDataByParam returns.
            reportSyncDataFinish((TaxiModel) result);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean isSyncRunning() {
		return isRunningBackgroundTask(TASK_SYNC_DATA);
	}

	@Override
	public void sync() {
		
	}

	public static SyncManager get(Context context) {
		return DDAppManager.get(context).getSyncManager();
	}

	/**
	 * If a sync is already running, listeners receive onSyncError and nothing is posted. param
	 * must be a DeviceModel, and the cast in the log line below throws before anything is reported
	 * or posted.
	 */
	public void syncDocsByParam(Object param) {
		if (isSyncRunning()) {
			Log.w(TAG, "sync docs is running, cancel request...");
			Log.w("HttpUtils", "sync docs is running, cancel request...");
			for (ISyncDataCallback item : mSyncDataCallbacks) {
				if (null != item) {
					item.onSyncError("sync docs is running, cancel request...");
				}
			}
			return;
		}
		Log.w("HttpUtils", "TaxiModel len server:" + ((DeviceModel) param).getCmd());
		// Reported before posting, so listeners get onSyncStart before any result or error from
		// this run.
		reportSyncDataStart();
		postDoInBackgroundTask(TASK_SYNC_DATA, param);
	}

	@Override
	public void stopSync() {

	}

    private void reportSyncDataStart() {
        for (ISyncDataCallback item : mSyncDataCallbacks) {
            item.onSyncStart();
        }
    }

    private void reportSyncDataFinish(TaxiModel result) {
        for (ISyncDataCallback item : mSyncDataCallbacks) {
            item.onSyncedData(result);
        }
    }

    @Override
    public void registerSyncDataCallback(ISyncDataCallback callback) {
        // The contains check keeps each callback at most once, so it is notified once per event.
        if (mSyncDataCallbacks.contains(callback)) return;
        mSyncDataCallbacks.add(callback);
    }
    
    @Override
    public void unRegisterSyncDataCallback(ISyncDataCallback callback) {
        mSyncDataCallbacks.remove(callback);
    }

    // Prints OkHttp call events and records the call duration in milliseconds.
    private static final class PrintingEventListener extends EventListener {
        long callStartNanos;
        /**
         * 100000000 is the value for "no completed call". It stays in place until callEnd and is
         * restored by callFailed.
         */
        public int timingStartToEnd = 100000000;
        private void printEvent(String name) {
            long nowNanos = System.nanoTime();
            if (name.equals("callStart")) {
                callStartNanos = nowNanos;
            }
            if(name.equals("callEnd")){
                // Converts nanoseconds to rounded milliseconds. For example, a callStart at
                // 1000000000 ns and a callEnd at 1250400000 ns give 250.4, which rounds to 250.
                timingStartToEnd = (int)Math.round(((double)(nowNanos - callStartNanos) / 1000000.0));
            }
            if(name.equals("callFailed")){
                timingStartToEnd = 100000000;
            }
            long elapsedNanos = nowNanos - callStartNanos;
            // Prints seconds since callStart with three decimals, so the same call prints "0.250
            // callEnd".
            System.out.printf("%.3f %s%n", elapsedNanos / 1000000000d, name);
        }

        @Override public void callStart(Call call) {
            printEvent("callStart");
        }

        @Override public void dnsStart(Call call, String domainName) {
            printEvent("dnsStart");
        }

        @Override public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            printEvent("dnsEnd");
        }

        @Override public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            printEvent("connectStart");
        }

        @Override public void secureConnectStart(Call call) {
            printEvent("secureConnectStart");
        }

        @Override public void secureConnectEnd(Call call, Handshake handshake) {
            printEvent("secureConnectEnd");
        }

        @Override public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                        Protocol protocol) {
            printEvent("connectEnd");
        }

        @Override public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy,
                                            Protocol protocol, IOException ioe) {
            printEvent("connectFailed");
        }

        @Override public void connectionAcquired(Call call, Connection connection) {
            printEvent("connectionAcquired");
        }

        @Override public void connectionReleased(Call call, Connection connection) {
            printEvent("connectionReleased");
        }

        @Override public void requestHeadersStart(Call call) {
            printEvent("requestHeadersStart");
        }

        @Override public void requestHeadersEnd(Call call, Request request) {
            printEvent("requestHeadersEnd");
        }

        @Override public void requestBodyStart(Call call) {
            printEvent("requestBodyStart");
        }

        @Override public void requestBodyEnd(Call call, long byteCount) {
            printEvent("requestBodyEnd");
        }

        @Override public void responseHeadersStart(Call call) {
            printEvent("responseHeadersStart");
        }

        @Override public void responseHeadersEnd(Call call, Response response) {
            printEvent("responseHeadersEnd");
        }

        @Override public void responseBodyStart(Call call) {
            printEvent("responseBodyStart");
        }

        @Override public void responseBodyEnd(Call call, long byteCount) {
            printEvent("responseBodyEnd");
        }

        @Override public void callEnd(Call call) {
            printEvent("callEnd");
        }

        @Override public void callFailed(Call call, IOException ioe) {
            printEvent("callFailed");
        }
    }
}
