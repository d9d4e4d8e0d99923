/*
 * Runs the HTTP runners against a local HttpServer with two JSON endpoints. setUp starts the
 * server on a free port and puts its address in the system property bfm.server.url. It also sets
 * the app's HTTP key and adds ServerUrlManager and SimpleUserHttpCommonParamsIntercepter, with
 * "u7" as the local user. Each request's form body is parsed and recorded, so the tests can check
 * the paging parameters and the common parameters that were sent. One test pages through a list
 * with SimpleGetListRunner, and the other shows that a nonzero "ret" becomes a failed event
 * carrying an XHttpException. tearDown clears the property and the user and then stops the server.
 */
package com.garbenor.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.os.Looper;

import com.garbenor.bfm.ui.im.FindFriend;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.http.impl.SimpleUserHttpCommonParamsIntercepter;
import com.garbenor.extention.server.ServerUrlManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = XApplication.class)
public class XHttpRunnerTest {

	/**
	 * Every friend id that /user/find can return; pages are slices of this array.
	 */
	private static final String[] FRIENDS = {"f1", "f2", "f3"};
	/**
	 * Coins the user holds; an exchange priced above this is refused.
	 */
	private static final int COINS = 5;

	private HttpServer mServer;
	/**
	 * One map of form fields per request, in arrival order; readForm adds to it from the server's
	 * handler thread while holding its lock.
	 */
	private final List<Map<String, String>> mRequests = new ArrayList<Map<String, String>>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// a page of the friends from offset, size items
		mServer.createContext("/user/find", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				Map<String, String> p = readForm(ex);
				int offset = Integer.parseInt(p.get("offset"));
				// Worked example: offset 0 and size 2 give end 2, items f1 and f2, hasmore true
				// and next offset 2; offset 2 and size 2 give end min(3, 4) = 3, only f3, and
				// hasmore false.
				int end = Math.min(FRIENDS.length, offset + Integer.parseInt(p.get("size")));
				try{
					JSONArray list = new JSONArray();
					for(int i = offset;i < end;++i){
						list.put(new JSONObject().put("id", FRIENDS[i]).put("name", "name " + FRIENDS[i]));
					}
					answer(ex, new JSONObject().put("ret", 0).put("data", new JSONObject()
							.put("list", list).put("hasmore", end < FRIENDS.length).put("offset", end)));
				}catch(Exception e){
					// JSON errors are rethrown as IOException, the only checked exception handle
					// may throw.
					throw new IOException(e);
				}
			}
		});
		// an exchange costing more coins than the user has is refused with 10000
		mServer.createContext("/money/exchange", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				int price = Integer.parseInt(readForm(ex).get("price"));
				try{
					// A price above 5 gets ret 10000 with a message; any other price succeeds,
					// with 5 minus the price left.
					answer(ex, price > COINS ? new JSONObject().put("ret", 10000).put("msg", "not enough coins")
							: new JSONObject().put("ret", 0).put("data", new JSONObject().put("left", COINS - price)));
				}catch(Exception e){
					throw new IOException(e);
				}
			}
		});
		mServer.start();
		// The real port is known only once the server is bound, so it is read from the server's
		// address.
		System.setProperty("bfm.server.url", "http://127.0.0.1:" + mServer.getAddress().getPort());

		XApplication app = XApplication.getApplication();
		// This key reaches the server as the "key" form field, as listPaging asserts.
		app.setHttpKey("777");
		app.addManager(ServerUrlManager.getInstance().setDefaultUrlPrefix("http://api.example/bfmapi"));
		app.addManager(new SimpleUserHttpCommonParamsIntercepter());
		// The local user reaches the server as the "user" form field.
		SimpleUserHttpCommonParamsIntercepter.setLocalUser("u7");
	}

	@After
	public void tearDown() {
		System.clearProperty("bfm.server.url");
		// The user is static, so it is reset here to keep later tests from inheriting it.
		SimpleUserHttpCommonParamsIntercepter.setLocalUser(null);
		// A delay of 0 stops the server without waiting for open exchanges.
		mServer.stop(0);
	}

	@Test
	public void listPaging() {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		int code = EventCode.generateEventCode();
		manager.registerEventRunner(code, new SimpleGetListRunner<FindFriend>("/user/find", FindFriend.class));

		// runEvent returns the finished event; its parameters are an empty form map and a
		// pagination starting at offset 0 with size 2.
		Event first = manager.runEvent(code, new HashMap<String, String>(), new XHttpPagination(0, 2));
		assertTrue(first.isSuccess());
		List<?> page = first.findReturnParam(List.class);
		assertEquals(2, page.size());
		assertEquals("f2", ((FindFriend)page.get(1)).getId());
		// Paging info from the reply; its offset is where the next page starts.
		HttpPageParam pp = first.findReturnParam(HttpPageParam.class);
		assertTrue(pp.hasMore());

		// The second page starts from the offset the first reply gave, which is 2.
		Event second = manager.runEvent(code, new HashMap<String, String>(), new XHttpPagination(pp.getOffset(), 2));
		page = second.findReturnParam(List.class);
		assertEquals(1, page.size());
		assertEquals("name f3", ((FindFriend)page.get(0)).name);
		assertFalse(second.findReturnParam(HttpPageParam.class).hasMore());

		// the common params went with each request
		assertEquals("u7", mRequests.get(1).get("user"));
		// Index 1 is the second request, so the common fields are sent on later requests too, not
		// just the first.
		assertEquals("777", mRequests.get(1).get("key"));
	}

	@Test
	public void httpErrorAnswerReachesListener() throws Exception {
		AndroidEventManager manager = AndroidEventManager.getInstance();
		int code = EventCode.generateEventCode();
		manager.registerEventRunner(code, new SimpleRunner("/money/exchange"));
		final List<Event> ended = new ArrayList<Event>();
		manager.addEventListener(code, new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				ended.add(event);
			}
		});

		// A price of 9 is above COINS, so the server refuses it.
		manager.pushEvent(code, new HttpMapValueBuilder().put("price", "9").build());
		long end = System.currentTimeMillis() + 60000;
		while(ended.isEmpty() && System.currentTimeMillis() < end){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		Event e = ended.get(0);
		assertFalse(e.isSuccess());
		// The server's "ret" value comes back as the exception's error id, and its "msg" as the
		// fail message.
		assertEquals(10000, ((XHttpException)e.getFailException()).getErrorId());
		assertEquals("not enough coins", e.getFailMessage());
	}

	/**
	 * Reads the whole body, splits it on '&' and URL-decodes each name and value as UTF-8. A pair
	 * with no '=' or with an empty name is skipped, and a repeated name keeps its last value. Each
	 * parsed map is recorded in mRequests.
	 */
	private Map<String, String> readForm(HttpExchange ex) throws IOException {
		InputStream is = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while((n = is.read(buf)) != -1){
			bos.write(buf, 0, n);
		}
		Map<String, String> p = new HashMap<String, String>();
		for(String pair : bos.toString("UTF-8").split("&")){
			int i = pair.indexOf('=');
			if(i > 0){
				p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
		synchronized(mRequests){
			mRequests.add(p);
		}
		return p;
	}

	private static void answer(HttpExchange ex, JSONObject jo) throws IOException {
		byte[] body = jo.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		// The declared length equals the exact number of body bytes, so the response is sent with
		// a fixed length.
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
