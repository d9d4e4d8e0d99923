/*
 * Checks that friend-circle JSON maps onto the model classes through JsonParseUtils. A mood's
 * pic_list and comm_list arrays become FriendCirclePhoto and FriendCircleComment lists, a photo
 * survives a round trip through toJsonString, and a /friend/msglist notice builds a
 * FriendCircleMessage. The Robolectric runner supplies the Android org.json classes these models
 * use.
 */
package com.garbenor.bfm.ui.friendcircle.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.garbenor.utils.JsonParseUtils;

@RunWith(RobolectricTestRunner.class)
public class FriendCircleModelsTest {

	// A mood of /friend/circle with two photos, a comment and a reply to it.
	private static final String MOOD = "{\"share_id\":\"s1\",\"user_id\":\"u1\",\"content\":\"hi\","
			+ "\"pic_list\":[{\"pic\":\"p1.jpg\",\"thumb_pic\":\"t1.jpg\"},{\"pic\":\"p2.jpg\",\"thumb_pic\":\"t2.jpg\"}],"
			+ "\"comm_list\":[{\"comm_id\":\"c1\",\"user_id\":\"u2\",\"name\":\"Ann\",\"content\":\"nice\",\"time\":1700000000},"
			+ "{\"comm_id\":\"c2\",\"user_id\":\"u1\",\"name\":\"Bob\",\"content\":\"thanks\",\"time\":1700000100,"
			+ "\"reply_user_id\":\"u2\",\"reply_user_name\":\"Ann\"}]}";

	@Test
	public void moodPhotosAndCommentsParse() throws Exception {
		// The lists are read as FriendCircleRecord(JSONObject) reads them.
		JSONObject mood = new JSONObject(MOOD);
		// parseArrays reads the array under the given key and builds one object of the class per
		// element, in order.
		List<FriendCirclePhoto> photos = JsonParseUtils.parseArrays(mood, "pic_list", FriendCirclePhoto.class);
		List<FriendCircleComment> comments = JsonParseUtils.parseArrays(mood, "comm_list", FriendCircleComment.class);

		assertEquals(2, photos.size());
		// Index 1 is the second photo, so both its fields must come from the second element.
		assertEquals("p2.jpg", photos.get(1).getPic());
		assertEquals("t2.jpg", photos.get(1).getThumb_pic());
		// what the publish request sends reads back the same
		FriendCirclePhoto sent = new FriendCirclePhoto(new JSONObject(photos.get(0).toJsonString()));
		assertEquals("p1.jpg", sent.getPic());
		assertEquals("t1.jpg", sent.getThumb_pic());

		assertEquals(2, comments.size());
		FriendCircleComment comment = comments.get(0);
		assertEquals("c1", comment.getId());
		assertEquals("u2", comment.getUser_id());
		assertEquals("nice", comment.getContent());
		// The time field is read as a long.
		assertEquals(1700000000L, comment.getTime());
		// The first comment has no reply_user_id key, so the getter returns null.
		assertNull(comment.getReply_user_id());
		FriendCircleComment reply = comments.get(1);
		assertEquals("c2", reply.getId());
		// The second comment carries the reply fields, naming the user it answers.
		assertEquals("u2", reply.getReply_user_id());
		assertEquals("Ann", reply.getReply_user_name());

		// a notice of /friend/msglist is known by its share_notice_id
		FriendCircleMessage msg = JsonParseUtils.buildObject(FriendCircleMessage.class, new JSONObject(
				"{\"share_notice_id\":\"n1\",\"user_id\":\"u2\",\"type\":\"1\",\"info\":\"nice\",\"share_id\":\"s1\",\"time\":5}"));
		// getId returns the notice's share_notice_id.
		assertEquals("n1", msg.getId());
		assertEquals("1", msg.getType());
		assertEquals("s1", msg.getShare_id());
		// A small integer time is still read as a long.
		assertEquals(5L, msg.getTime());
	}
}
