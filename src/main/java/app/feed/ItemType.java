/*
 * Maps item kinds to the integer codes stored in FeedItem.type. It derives a code from a file
 * extension or MIME type, and a display name from a code; the derivations return plain int codes,
 * with 0 (unknown) when nothing matches.
 */
package app.feed;

import app.common.FileUtils;
import app.expression.PageController;

public enum ItemType
{
    unknown(0),
    feed(1),
    book(2),
    comic(3),
    video(4),
    audio(5),
    /**
     * Shares code 5 with audio; fromCode scans values() in declaration order, so fromCode(5)
     * returns audio.
     */
    music(5),
    gallery(6),
    game(7),
    comment(8),
    image(9),
    user(10),
    sub_comment(11),
    thumb(12),
    site(13),
    template(14),
    celebrity(15),
    webpage(16),
    menu(17),
    dir(18),
    js(19),
    css(20),
    apk(21),
    zip(22),
    doc(23),
    hls(24),
    dash(25);
	public int code;

	ItemType(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public static ItemType fromCode(int code)
	{
		for (ItemType item : ItemType.values())
		{
			if (item.code == code)
			{
				return item;
			}
		}
		return unknown;
	}

	public static int fromExtension(String ext)
	{
		if (ext == null || ext.length() == 0)
		{
			return 0;
		}
		// Checks run in this order and the first category FileUtils accepts wins; any other
		// extension gives 0.
		if (FileUtils.isImage(ext))
		{
			return image.getCode();
		}
		if (FileUtils.isVideo(ext))
		{
			return video.getCode();
		}
		if (FileUtils.isAudio(ext))
		{
			return audio.getCode();
		}
		if (FileUtils.isJs(ext))
		{
			return js.getCode();
		}
		if (FileUtils.isCss(ext))
		{
			return css.getCode();
		}
		if (FileUtils.isApk(ext))
		{
			return apk.getCode();
		}
		return 0;
	}

	public static int fromMimeType(String mime)
	{
		if (mime == null || mime.length() == 0)
		{
			return 0;
		}
		// Lowercased first so that, for example, Image/PNG still yields image (9).
		mime = mime.toLowerCase();
		if (mime.startsWith("image/"))
		{
			return image.getCode();
		}
		if (mime.startsWith("audio/"))
		{
			return audio.getCode();
		}
		if (mime.startsWith("video/"))
		{
			return video.getCode();
		}

		if ("application/vnd.android.package-archive".equals(mime))
		{
			return apk.getCode();
		}
		if ("application/zip".equals(mime))
		{
			return ItemType.zip.getCode();
		}

		return 0;
	}

	public static String getLocalizedName(int type)
	{
		ItemType itemType = fromCode(type);
		// Looks up "@" plus the constant name, with the plain name as the fallback. Type 4 gives
		// key @video with fallback video, and an unknown code gives @unknown.
		return PageController.lookupString("@" + itemType.name(), itemType.name());
	}
}
