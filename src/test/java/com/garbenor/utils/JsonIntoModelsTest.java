/*
 * Checks that JsonParseUtils.buildObject fills two model classes from JSON: plain fields, an id
 * taken from a chosen key, a nested object, and lists of strings and of objects. It also checks
 * that parseArrays on a missing key gives an empty list.
 */
package com.garbenor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garbenor.bfm.ui.mall.gift.mode.MallGoodsDetail;
import com.garbenor.bfm.ui.user.Production;

@RunWith(RobolectricTestRunner.class)
public class JsonIntoModelsTest {

	@Test
	public void jsonIntoModels() throws Exception {
		// Production: idJsonKey="production_id,id", the first key present gives the id;
		// ranklist is an object field marked with listItem.
		Production p = JsonParseUtils.buildObject(Production.class, new JSONObject(
				"{\"id\":\"9\",\"production_id\":\"p7\",\"time\":1700000000,\"manifesto\":\"go\","
				+ "\"ranklist\":{\"id\":\"r1\",\"income\":\"120\"}}"));
		// Both keys are present, and production_id is listed first, so the id is p7, not 9.
		assertEquals("p7", p.getId());
		// The JSON number lands in a long field.
		assertEquals(1700000000L, p.time);
		assertEquals("go", p.manifesto);
		assertEquals("r1", p.ranklist.getId());
		assertEquals("120", p.ranklist.income);

		// MallGoodsDetail: nested lists of GoodsAttach and of String.
		MallGoodsDetail g = JsonParseUtils.buildObject(MallGoodsDetail.class, new JSONObject(
				"{\"id\":\"g1\",\"name\":\"Mug\",\"has_attach\":true,\"servertime\":42,"
				+ "\"pic_arr\":[\"a.jpg\",\"b.jpg\"],"
				+ "\"attach\":[{\"id\":\"a1\",\"color\":\"red\"},{\"id\":\"a2\",\"color\":\"blue\"}]}"));
		assertEquals("g1", g.getId());
		assertTrue(g.has_attach);
		assertEquals(42, g.servertime);
		assertEquals(2, g.pic_arr.size());
		assertEquals("b.jpg", g.pic_arr.get(1));
		assertEquals(2, g.attach.size());
		assertEquals("a2", g.attach.get(1).getId());
		assertEquals("blue", g.attach.get(1).color);
		// An absent array key yields an empty list rather than null.
		assertTrue(JsonParseUtils.parseArrays(new JSONObject("{}"), "attach", MallGoodsDetail.class).isEmpty());
	}
}
