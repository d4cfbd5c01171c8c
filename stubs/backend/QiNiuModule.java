/*
 * Part of the replacement for the app's backend server, which can't be had here.
 */
package backend;

import com.alibaba.fastjson.JSONObject;

/**
 * QiNiu.uploadToken, and the upload itself: the app posts the video to QiNiu's upload host (fields
 * key, token, file); here that is a POST to "/" on this server, answered with {hash, key,
 * persistentId}. The persistentId is the file's id: {@code s.files.get(persistentId).url} is the video.
 */
public final class QiNiuModule implements Module {
	private static final int TOKEN_LIFETIME = 3600;
	private ReplacementServer s;
	private Table tokens;

	@Override
	public void register(ReplacementServer s) {
		this.s = s;
		tokens = s.table("qiniu_tokens");
		s.on("QiNiu.uploadToken", this::uploadToken);
		s.onPath("/", this::upload);
	}

	private Reply uploadToken(Call c) {
		JSONObject row = tokens.insert(Json.of("strUploadToken", s.users.randomHex(16), "nUserID", c.myId(),
				"nTime", ReplacementServer.now()));
		return Reply.ok().put("strUploadToken", row.getString("strUploadToken"));
	}

	private Reply upload(Call c) {
		JSONObject token = tokens.first(t -> t.getString("strUploadToken").equals(c.str("token"))
				&& ReplacementServer.now() - t.getIntValue("nTime") <= TOKEN_LIFETIME);
		if (token == null) {
			return Reply.raw(Json.of("error", "invalid upload token"));
		}
		if (c.file("file") == null) {
			return Reply.raw(Json.of("error", "no file"));
		}
		String key = c.has("key") ? c.str("key") : c.file("file").fileName;
		Files.Stored f = s.files.save(key, c.file("file").data);
		return Reply.raw(Json.of("hash", Users.md5(f.data),
				"key", key, "persistentId", f.id));
	}
}
