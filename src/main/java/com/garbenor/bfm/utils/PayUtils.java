/*
 * Builds the order texts and signatures for Alipay and WeChat Pay, and performs the plain HTTP
 * calls around them. For Alipay, getAlipayOrderInfo builds the order, alipaySign signs it, and
 * getAlipaySignType supplies the sign-type part. For WeChat, genProductArgs builds the prepay
 * request body around the genPackage order package and stores a nonce and a timestamp in static
 * fields. sendPayReq takes the prepay id parsed by GetPrepayIdResult and must run after
 * genProductArgs, because it reuses that nonce and timestamp. join and digest do the key=value
 * joining and hex hashing for both services.
 */
package com.garbenor.bfm.utils;

import android.util.Base64;

import com.garbenor.bfm.URLUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Order strings and signatures for Alipay and WeChat Pay. The merchant keys are placeholders: with
 * them no signature can be made, and the payment apps answer unpaid.
 */
public class PayUtils {

	public static final String ALIPAY_PARTNER = "YOUR_ALIPAY_PARTNER";
	public static final String ALIPAY_SELLER = "YOUR_ALIPAY_SELLER";
	public static final String ALIPAY_RSA_PRIVATE = "YOUR_ALIPAY_RSA_PRIVATE";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_KEY = "YOUR_WX_APP_KEY";
	public static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
	public static final String WX_PARTNER_KEY = "YOUR_WX_PARTNER_KEY";

	/**
	 * ERR_OTHER is the starting value of each result, so a result that was never parsed keeps it.
	 */
	public enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	public static class GetAccessTokenResult {
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
		public String accessToken;
		public int expiresIn;
		public int errCode;
		public String errMsg;

		/**
		 * A body with access_token counts as success. Otherwise errcode and errmsg are kept, as 0
		 * and empty when absent; text that is not JSON gives ERR_JSON.
		 */
		public void parseFrom(String content) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) {
					accessToken = json.getString("access_token");
					expiresIn = json.optInt("expires_in");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					errCode = json.optInt("errcode");
					errMsg = json.optString("errmsg");
					localRetCode = LocalRetCode.ERR_JSON;
				}
			} catch (JSONException e) {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	public static class GetPrepayIdResult {
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;
		public String prepayId;
		public int errCode;
		public String errMsg;

		public void parseFrom(String content) {
			try {
				JSONObject json = new JSONObject(content);
				if (json.has("prepayid")) {
					prepayId = json.getString("prepayid");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					localRetCode = LocalRetCode.ERR_JSON;
				}
				// Unlike the token result, errcode and errmsg are read in both branches, so they
				// are filled even on success.
				errCode = json.optInt("errcode");
				errMsg = json.optString("errmsg");
			} catch (JSONException e) {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	/** Nonce and time of the last WeChat product args; the pay request must carry the same. */
	private static String sNonceStr;
	/**
	 * Both fields are static and hold only the latest genProductArgs call. A second call before
	 * sendPayReq replaces them, and the pay request then carries the values of the second order.
	 */
	private static long sTimeStamp;

	// ---------------- Alipay ----------------

	public static String getAlipayOrderInfo(String subject, String body, String price, String orderId) {
		// Uses the notify address built from URLUtils.Prefix and URLUtils.AliPay.
		return getAlipayOrderInfo(subject, body, price, orderId, URLUtils.Prefix + URLUtils.AliPay);
	}

	/**
	 * The order in Alipay's key="value" form; price is in yuan.
	 */
	public static String getAlipayOrderInfo(String subject, String body, String price, String orderId,
			String notifyUrl) {
		// The fields go in a fixed order, each value in double quotes and not escaped. For
		// example, orderId 42 adds &out_trade_no="42".
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(ALIPAY_PARTNER).append("\"");
		sb.append("&seller_id=\"").append(ALIPAY_SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(orderId).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		sb.append("&notify_url=\"").append(notifyUrl).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		return sb.toString();
	}

	/**
	 * RSA (SHA1) signature of the order, Base64; empty when the private key can't be used.
	 */
	public static String alipaySign(String content) {
		try {
			// The key text is Base64-decoded and read as a PKCS#8 RSA key. A failure in decoding,
			// in making the key or in signing goes to the catch and gives the empty string.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(ALIPAY_RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on a single line.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getAlipaySignType() {
		return "sign_type=\"RSA\"";
	}

	// ---------------- WeChat Pay ----------------

	/**
	 * The order package: its fields sorted by name, values URL-encoded, with the MD5 signature
	 * over the plain values and the partner key. price is in yuan.
	 */
	public static String genPackage(String body, String price) {
		// The pairs are added already sorted by name, which the signature below depends on. A new
		// pair must go in at its sorted place.
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[]{"bank_type", "WX"});
		params.add(new String[]{"body", body});
		params.add(new String[]{"fee_type", "1"});
		params.add(new String[]{"input_charset", "UTF-8"});
		params.add(new String[]{"notify_url", URLUtils.Prefix + URLUtils.Pay});
		// The trade number is the MD5 hex of a random long: 32 characters, new on every call.
		params.add(new String[]{"out_trade_no", md5(String.valueOf(new Random().nextLong()))});
		params.add(new String[]{"partner", WX_PARTNER_ID});
		params.add(new String[]{"spbill_create_ip", "127.0.0.1"});
		// Yuan to fen: "12.34" times 100 through Arith gives 1234.0, cut to 1234. A null price or
		// one that is not a number throws from parseDouble.
		params.add(new String[]{"total_fee", String.valueOf(Arith.convertsToLong(Arith.mul(Double.parseDouble(price), 100)))});

		// Signed over the unencoded join plus the partner key, then upper-cased. The returned text
		// is the URL-encoded join with that sign appended.
		String sign = md5(join(params, false) + "&key=" + WX_PARTNER_KEY).toUpperCase();
		return join(params, true) + "&sign=" + sign;
	}

	/**
	 * The JSON body that asks WeChat for a prepay id.
	 */
	public static String genProductArgs(String body, String price) {
		try {
			// The nonce is the MD5 hex of a random number below 10000. The timestamp is in whole
			// seconds, so 12345 ms gives 12.
			sNonceStr = md5(String.valueOf(new Random().nextInt(10000)));
			sTimeStamp = System.currentTimeMillis() / 1000;
			// The trace id is the same value as the timestamp.
			String traceId = String.valueOf(sTimeStamp);
			String packageValue = genPackage(body, price);

			// app_signature is the SHA-1 of these sorted pairs, not encoded. appkey is part of the
			// signature but does not appear in the JSON.
			List<String[]> signParams = new ArrayList<String[]>();
			signParams.add(new String[]{"appid", WX_APP_ID});
			signParams.add(new String[]{"appkey", WX_APP_KEY});
			signParams.add(new String[]{"noncestr", sNonceStr});
			signParams.add(new String[]{"package", packageValue});
			signParams.add(new String[]{"timestamp", String.valueOf(sTimeStamp)});
			signParams.add(new String[]{"traceid", traceId});

			JSONObject json = new JSONObject();
			json.put("appid", WX_APP_ID);
			json.put("traceid", traceId);
			json.put("noncestr", sNonceStr);
			json.put("package", packageValue);
			json.put("timestamp", sTimeStamp);
			json.put("app_signature", sha1(join(signParams, false)));
			json.put("sign_method", "sha1");
			return json.toString();
		} catch (JSONException e) {
			// On a JSON error the caller gets null instead of a body.
			e.printStackTrace();
			return null;
		}
	}

	public static void sendPayReq(IWXAPI api, GetPrepayIdResult result, String packageValue) {
		PayReq req = new PayReq();
		req.appId = WX_APP_ID;
		req.partnerId = WX_PARTNER_ID;
		req.prepayId = result.prepayId;
		// Taken from the last genProductArgs call. Before any such call they are null and 0, and
		// the 0 is sent as "0".
		req.nonceStr = sNonceStr;
		req.timeStamp = String.valueOf(sTimeStamp);
		// The "Sign=" prefix is part of the value that gets signed below.
		req.packageValue = "Sign=" + packageValue;

		// The pairs are again in name order. appkey is signed but is not set on the request.
		List<String[]> signParams = new ArrayList<String[]>();
		signParams.add(new String[]{"appid", req.appId});
		signParams.add(new String[]{"appkey", WX_APP_KEY});
		signParams.add(new String[]{"noncestr", req.nonceStr});
		signParams.add(new String[]{"package", req.packageValue});
		signParams.add(new String[]{"partnerid", req.partnerId});
		signParams.add(new String[]{"prepayid", req.prepayId});
		signParams.add(new String[]{"timestamp", req.timeStamp});
		req.sign = sha1(join(signParams, false));
		api.sendReq(req);
	}

	// ---------------- HTTP ----------------

	/** The response body, or null when the request fails. */
	public static byte[] httpGet(String url) {
		// request sends a GET when the entity is null, so httpPost turns null into an empty string
		// to keep it a POST.
		return request(url, null);
	}

	/** The response body of a POST of entity, or null when the request fails. */
	public static byte[] httpPost(String url, String entity) {
		return request(url, entity == null ? "" : entity);
	}

	private static byte[] request(String url, String entity) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both connecting and each read wait up to 15 s. A timeout throws into the catch, and
			// the caller gets null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (entity != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				OutputStream os = conn.getOutputStream();
				os.write(entity.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200 gives null, and the body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// ---------------- helpers ----------------

	private static String join(List<String[]> params, boolean encode) {
		StringBuilder sb = new StringBuilder();
		for (String[] p : params) {
			// '&' goes only between pairs, so there is none at either end; an empty list gives an
			// empty string.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p[0]).append('=');
			if (encode) {
				try {
					// A null value makes encode throw; the catch then appends it as the text null,
					// the same as the unencoded branch does.
					sb.append(URLEncoder.encode(p[1], "UTF-8"));
				} catch (Exception e) {
					sb.append(p[1]);
				}
			} else {
				sb.append(p[1]);
			}
		}
		return sb.toString();
	}

	private static String md5(String s) {
		return digest("MD5", s);
	}

	private static String sha1(String s) {
		return digest("SHA-1", s);
	}

	private static String digest(String algorithm, String s) {
		try {
			// Digests the UTF-8 bytes and writes two lower-case hex digits per byte. The & 0xFF
			// turns byte -1 into "ff" rather than a negative number. MD5 gives 32 characters and
			// SHA-1 gives 40. A failure is rethrown unchecked.
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
