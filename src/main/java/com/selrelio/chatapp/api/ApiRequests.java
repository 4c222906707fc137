/*
 * Builds and queues HTTP calls to the chat server's PHP endpoints through one shared Volley queue.
 * init must run before any request method, because every method adds to mQueue and init is what
 * creates it from ChatLibrary's context. Each request method encodes its inputs, hashes passwords
 * with Utils.md5, and appends the result to BASE_URL plus an endpoint path. It then tags the
 * request, so cancelRequestByTag can drop it later, and enqueues it. Replies reach callers in one
 * of two ways: GeneralRequest maps the JSON to a model class with Gson, and the StringRequest
 * handlers read fields from a JSONObject by hand.
 */
package com.selrelio.chatapp.api;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.selrelio.chatapp.ChatLibrary;
import com.selrelio.chatapp.Constants;
import com.selrelio.chatapp.api.model.GenericResponse;
import com.selrelio.chatapp.api.model.UserRegister;
import com.selrelio.chatapp.helper.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {

	/**
	 * Taken from the chat.site.url system property when it is set, otherwise from the built-in
	 * address; it must end with a slash because BASE_URL appends "api/" directly.
	 */
	public final static String SITE_URL = System.getProperty("chat.site.url", "http://203.0.113.10/");
	public final static String BASE_URL = SITE_URL + "api/";

	/**
	 * Endpoint paths end with "?" so callers can append "name=value" pairs directly; VERSION and
	 * LOG already carry device_type=0, so further pairs must start with "&".
	 */
	public final static String MESSAGE = "message.php?";

	private static final String VERSION = "version.php?device_type=0";
	private static final String LOG = "log.php?device_type=0";
	public final static String USER_REGISTER = "user_register.php?";

	public final static String DEVICE_CANCEL= "finder_device_store.php?";
	private static final String DEVICE_REGISTER = "finder_device.php?";

	private static final String FORGOT_PASSWORD = "forgot_password.php?";
	public final static String LOCATION = "finder_location.php?";

	public static final String LOGIN = "login.php?";

	public static final String PHONES = "finder_gettel.php?";


	public static final String QUERY_USER = "query_user.php?";

	/**
	 * Used only as a marker that init has already run.
	 */
	private static ApiRequests instance;
	private static RequestQueue mQueue;
	private static String TAG = "ApiRequests";
	/**
	 * Timeout in milliseconds for both request styles' retry policy.
	 */
	private static int socketTimeout = 30000;


	/**
	 * A second call is a no-op and keeps the first queue; the check is not synchronized.
	 */
	public static void init() {
		if (instance == null) {
			instance = new ApiRequests();
			mQueue = Volley.newRequestQueue(ChatLibrary.getContext());
		}
	}

	/**
	 * Matches by equals on the tag, so requests added with a null tag are never cancelled;
	 * requires init to have run.
	 */
	public static void cancelRequestByTag(final Object tag) {
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> r) {
				return r.getTag() != null && r.getTag().equals(tag);
			}
		});
	}

	/**
	 * A Volley request that turns the response body into an instance of clazz with Gson and hands
	 * it to listener; null headers or params fall back to Volley's defaults.
	 */
	public static class GeneralRequest<T> extends Request<T> {
		private final Gson gson = new Gson();
		private final Class<T> clazz;
		private final Map<String, String> headers;
		private final Map<String, String> params;
		private final Response.Listener<T> listener;

		/**
		 * Value from 0 to 9999 that pairs a request's log lines with its response line; it is not
		 * guaranteed unique.
		 */
		private int randomNum;

		/**
		 * Make a request and return a parsed object from JSON.
		 * 
		 * @param url
		 *            URL of the request to make
		 * @param clazz
		 *            Relevant class object, for Gson's reflection
		 * @param headers
		 *            Map of request headers
		 */
		public GeneralRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Map<String, String> params, Response.Listener<T> listener,
				Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			this.clazz = clazz;
			this.headers = headers;
			this.params = params;
			this.listener = listener;

			// 30 s timeout and one retry; Volley adds timeout times the multiplier on each retry,
			// so the retry waits 60 s.
			this.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
			// Every call goes to the server rather than being answered from Volley's cache.
			this.setShouldCache(false);

			randomNum = new Random().nextInt(10000);

			// passwords are masked before logging
			Log.i("-------------------------Request(" + randomNum + "): ", url.replaceAll("password=[^&]*", "password=***"));
			if (params != null) {
				// Copied so that masking the password for the log never changes the map that is
				// actually sent.
				Map<String, String> loggedParams = new HashMap<String, String>(params);
				if (loggedParams.containsKey("password"))
					loggedParams.put("password", "***");
				Log.i("-------------------------Params(" + randomNum + "): ", loggedParams.toString());
			}
		}

		@Override
		public Map<String, String> getHeaders() throws AuthFailureError {
			// Returns a new copy of Volley's default headers when none were given.
			return headers != null ? headers : new HashMap<String, String>(super.getHeaders());
		}

		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			return params != null ? params : super.getParams();
		}

		@Override
		protected void deliverResponse(T response) {
			// A null listener is allowed and simply drops the parsed result.
			if (listener != null)
				listener.onResponse(response);
		}

		@Override
		protected Response<T> parseNetworkResponse(NetworkResponse response) {


			String json = null;
			try {
				// Decodes with the charset from Content-Type, which Volley defaults to ISO-8859-1
				// when the header is absent.
				json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
				Log.i("--------------------------Response(" + randomNum + "): ", json);
				T res = gson.fromJson(json, clazz);

				// Gson returns null for an empty body, for example "", so that case becomes a
				// ParseError instead of delivering null to the listener.
				return (res == null) ? Response.error(new ParseError(response)) : Response.success(res,
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return Response.error(new ParseError(e));
			}

		}
	}

	/**
	 * Returns a listener that only writes to the log and passes no error on; getMessage may be
	 * null, so each check is wrapped and a failure leaves its flag false.
	 */
	private static Response.ErrorListener onRequestFailed(final Activity baseActivity) {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				boolean isParseErr = false;
				try {
					isParseErr = e.getMessage().contains("com.google.gson.JsonSyntaxEception");
				} catch (Exception f) {

				}
				boolean isProtocolErr = false;
				try {
					isProtocolErr = e.getMessage().contains("java.net.ProtocolException: Too many redirects");
				} catch (Exception f) {

				}

				Log.e("****", ">>> Api error:");
				if (isProtocolErr) {
					Log.e("****", ">>> Api error too many redirects catched........" + "tryLogin");
				}
			}

		};
	}

	/**
	 * Hashes, then URL-encodes the password, and also encodes the name and username; regid is
	 * appended unencoded. If encoding fails, nothing is queued and neither listener fires.
	 */
	public static void registerUser(Object tag, String name, String username, String password, String regid, Response.Listener<UserRegister> successListener, Response.ErrorListener errorListener) {
		String md5Pass = "";
		String encodedUsername = "";
		String encodedName = "";

		try {
			md5Pass = Utils.md5(password);
			md5Pass = URLEncoder.encode(md5Pass, "utf-8");
			encodedUsername = URLEncoder.encode(username, "utf-8");
			encodedName = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Toast.makeText(ChatLibrary.getContext(), "Kayıt gerçekleştirilemedi", Toast.LENGTH_LONG);
			return;
		}

		// For example, username "a b" becomes "username=a+b" after URLEncoder.
		String url = BASE_URL + USER_REGISTER + "username=" + encodedUsername + "&password=" + md5Pass + "&regid=" + regid + "&name=" + encodedName;

		Log.i("url", url.replaceAll("password=[^&]*", "password=***"));

		GeneralRequest<UserRegister> request = new GeneralRequest<UserRegister>(Request.Method.GET, url, UserRegister.class, null, null, successListener, errorListener);
		request.setTag(tag);
		mQueue.add(request);
	}

	/**
	 * Reads id, success and image by hand; if any key is missing, the JSONException is passed to
	 * errorListener wrapped in a VolleyError.
	 */
	public static void userLogin(Object tag, String username, String password, String regid, final Response.Listener<GenericResponse> successListener, Response.ErrorListener errorListener) {
		String md5Pass = "";
		String encodedUsername = "";

		try {
			md5Pass = Utils.md5(password);
			md5Pass = URLEncoder.encode(md5Pass, "utf-8");
			encodedUsername = URLEncoder.encode(username, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Toast.makeText(ChatLibrary.getContext(), "Giriş yapılamadı", Toast.LENGTH_LONG).show();
			return;
		}

		String url = BASE_URL + LOGIN + "username=" + encodedUsername + "&password=" + md5Pass + "&regid=" + regid + "&device_type=0";

		Log.i("url", url.replaceAll("password=[^&]*", "password=***"));

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					GenericResponse loginResponseModel = new GenericResponse();
					loginResponseModel.id = obj.getString("id");
					// A reply with success false still goes to successListener, so callers must
					// check the flag.
					loginResponseModel.success = obj.getBoolean("success");
					loginResponseModel.image = obj.getString("image");
					successListener.onResponse(loginResponseModel);
				} catch (JSONException e) {
					e.printStackTrace();
					errorListener.onErrorResponse(new VolleyError(e));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);

			}
		});
		stringRequest.setTag(tag);
		mQueue.add(stringRequest);
	}

	/**
	 * If encoding fails, the raw error text is sent; the reply is only logged and no caller is
	 * notified.
	 */
	public static void log(Object tag, String user_id, String error) {
		try {
			error = URLEncoder.encode(error, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// LOG already contains "?device_type=0", so "&user_id" continues that query.
		String url = BASE_URL + LOG + "&user_id=" + user_id + "&error=" + error + "&version=" + Constants.CHAT_LIB_VERSION;

		Log.i("url", url);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("response", response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
			}
		});
		stringRequest.setTag(tag);
		mQueue.add(stringRequest);
	}

	/**
	 * Sends a POST to the login endpoint with the fields in the form body, not in the query
	 * string; the username goes through Utils.getUsername first.
	 */
	public static void changeProfileImage(Object tag, String username, String password, String regid, String image, final Response.Listener<GenericResponse> successListener, Response.ErrorListener errorListener) {
		String md5Pass = "";

		try {
			md5Pass = Utils.md5(password);
			md5Pass = URLEncoder.encode(md5Pass, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Toast.makeText(ChatLibrary.getContext(), "Profil resmi değiştirilemedi.", Toast.LENGTH_LONG).show();
			return;
		}

		String url = BASE_URL + LOGIN;

		// Only the bare URL is logged here, because GeneralRequest's constructor logs the params
		// with the password masked.
		Log.i("url", url);

		Map<String, String> params = new HashMap<>();
		params.put("username", Utils.getUsername(username));
		params.put("password", md5Pass);
		params.put("regid", regid);
		params.put("device_type", "0");
		params.put("image", image);

		GeneralRequest<GenericResponse> request = new GeneralRequest<GenericResponse>(Request.Method.POST, url, GenericResponse.class, null, params, successListener, errorListener);

		request.setTag(tag);
		mQueue.add(request);
	}

	/**
	 * A reply with success false and an unparsable reply both reach errorListener as "user not
	 * found", so the caller cannot tell them apart.
	 */
	public static void queryUser(Object tag, String username, final Response.Listener<GenericResponse> successListener, Response.ErrorListener errorListener) {
		String encodedUsername = "";

		try {
			encodedUsername = URLEncoder.encode(username, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Toast.makeText(ChatLibrary.getContext(), "Kullanıcı bulunamadı", Toast.LENGTH_LONG);
			return;
		}

		String url = BASE_URL + QUERY_USER + "username=" + encodedUsername;

		Log.i("url", url);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(response);
					GenericResponse userResponse = new GenericResponse();
					userResponse.success = obj.getBoolean("success");
					if (!userResponse.success) {
						errorListener.onErrorResponse(new VolleyError("user not found"));
					} else {
						// Read only on success; if id, image or name is missing, the catch below
						// reports it.
						userResponse.id = obj.getString("id");
						userResponse.image = obj.getString("image");
						userResponse.name = obj.getString("name");
						successListener.onResponse(userResponse);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorListener.onErrorResponse(new VolleyError("user not found"));
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorListener.onErrorResponse(error);

			}
		});
		stringRequest.setTag(tag);
		mQueue.add(stringRequest);
	}

	/**
	 * Only the message text is URL-encoded; the IDs and the type number are appended as they are.
	 * If encoding fails, the method returns with no callback.
	 */
	public static void sendMessage(Object tag, String senderID, String friendID, String message, int messageType, Response.Listener<GenericResponse> successListener, Response.ErrorListener errorListener) {

		try {
			message = URLEncoder.encode(message, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		String url = BASE_URL + MESSAGE + "id=" + senderID + "&friend_id=" + friendID + "&message=" + message + "&type=" + messageType;

		Log.i("url", url);

		// Parsed into GenericResponse by Gson, so its fields are filled from matching JSON keys.
		GeneralRequest<GenericResponse> request = new GeneralRequest<GenericResponse>(Request.Method.GET, url, GenericResponse.class, null, null, successListener, errorListener);
		request.setTag(tag);
		mQueue.add(request);
	}


	public static void version(Object tag, Response.Listener<String> successListener, Response.ErrorListener errorListener) {

		String url = BASE_URL + VERSION;
		Log.i("--------Request(): ", url);

		// The raw body string goes straight to the caller's listener, with no parsing.
		StringRequest request = new StringRequest(Request.Method.GET, url, successListener, errorListener);
		// Same timeout and retry as GeneralRequest, but caching is left at Volley's default here.
		request.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
		request.setTag(tag);

		mQueue.add(request);

	}


}
