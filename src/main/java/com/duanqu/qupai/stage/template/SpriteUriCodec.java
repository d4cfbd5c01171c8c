package com.duanqu.qupai.stage.template;

import android.net.Uri;
import android.text.Layout;

import com.duanqu.qupai.common.UriQuery;
import com.duanqu.qupai.stage.asset.BitmapSprite;
import com.duanqu.qupai.stage.asset.Sprite;
import com.duanqu.qupai.stage.asset.TextBoxSprite;
import com.duanqu.qupai.stage.asset.TextLineSprite;
import com.duanqu.qupai.stage.asset.TextSprite;

public class SpriteUriCodec {
    public static final String SCHEME = "sprite";

    public static final String MODE_TEXT_BOX    = "text-box";
    public static final String MODE_TEXT_LINE   = "text-line";
    public static final String MODE_BITMAP      = "bitmap";

    public static final String KEY_WIDTH  = "width";
    public static final String KEY_HEIGHT = "height";

    public static final String KEY_TEXT             = "text";
    public static final String KEY_TEXT_COLOR       = "color";
    public static final String KEY_TEXT_STROKE_COLOR   = "text-stroke-color";
    public static final String KEY_FONT_FAMILTY     = "font-family";
    public static final String KEY_TEXT_ALIGNEMNT   = "text-align";

    public static final String KEY_SRC = "src";
    public static final String KEY_ROUND = "round";

    /**
     * Only the host is checked, not the scheme; an unknown or missing host throws
     * IllegalArgumentException.
     */
    public static Sprite decode(Uri uri) {
        final String mode = uri.getHost();

        if(MODE_BITMAP.equals(mode)) {
            return decodeBitmapSprite(uri);
        } else if(MODE_TEXT_BOX.equals(mode)) {
            return decodeTextBoxSprite(uri);
        } else if(MODE_TEXT_LINE.equals(mode)) {
            return decodeTextLineSprite(uri);
        } else {
            throw new IllegalArgumentException("invalid sprite uri: " + uri);
        }
    }

    public static Uri encode(TextBoxSprite s) {
        return encodeTextSprite(s)
                .authority(MODE_TEXT_BOX).build();
    }

    private static TextBoxSprite decodeTextBoxSprite(Uri uri) {
        final TextBoxSprite box = new TextBoxSprite();
        decodeTextSprite(uri, box);
        return box;
    }

    /**
     * Same layout as the text box form, with text-line as the host.
     */
    public static Uri encode(TextLineSprite s) {
        return encodeTextSprite(s)
                .authority(MODE_TEXT_LINE).build();
    }

    private static TextLineSprite decodeTextLineSprite(Uri uri) {
        final TextLineSprite line = new TextLineSprite();
        decodeTextSprite(uri, line);

        return line;
    }

    /**
     * round is written as "true" or "false" and read back with false as the default.
     */
    public static Uri encode(BitmapSprite s) {
        return encodeSprite(s)
                .authority(MODE_BITMAP)
                .appendQueryParameter(KEY_SRC, s.src)
                .appendQueryParameter(KEY_ROUND, Boolean.toString(s.round))
                .build();
    }

    private static BitmapSprite decodeBitmapSprite(Uri uri) {
        final BitmapSprite bs = new BitmapSprite();
        decodeSprite(uri, bs);
        // An absent src stays null.
        bs.src   = uri.getQueryParameter(KEY_SRC);
        bs.round = UriQuery.getQueryB(uri, KEY_ROUND, false);
        return bs;
    }

    /**
     * Colors are written as signed decimal ints, so 0xFF000000 appears as -16777216, and alignment
     * is written as its enum name.
     */
    private static Uri.Builder encodeTextSprite(TextSprite text) {
        return encodeSprite(text)
                .appendQueryParameter(KEY_TEXT,             text.text)
                .appendQueryParameter(KEY_FONT_FAMILTY,     text.fontFamily)
                .appendQueryParameter(KEY_TEXT_COLOR,       Integer.toString(text.textColor))
                .appendQueryParameter(KEY_TEXT_STROKE_COLOR,   Integer.toString(text.textStrokeColor))
                .appendQueryParameter(KEY_TEXT_ALIGNEMNT,   text.textAlignment.toString())
                ;
    }

    /**
     * Absent text and font family stay null; an absent color defaults to 0xFF << 24, opaque black,
     * the stroke color to 0, and alignment to centered.
     */
    private static void decodeTextSprite(Uri uri, TextSprite t) {
        decodeSprite(uri, t);
        t.text          = uri.getQueryParameter(KEY_TEXT);
        t.fontFamily    = uri.getQueryParameter(KEY_FONT_FAMILTY);
        t.textColor     = UriQuery.getQueryI(uri, KEY_TEXT_COLOR, 0xFF << 24);
        t.textStrokeColor = UriQuery.getQueryI(uri, KEY_TEXT_STROKE_COLOR, 0);
        t.textAlignment = UriQuery.getQueryE(uri, KEY_TEXT_ALIGNEMNT, Layout.Alignment.ALIGN_CENTER);
    }

    /**
     * Width and height default to 0 when absent.
     */
    private static void decodeSprite(Uri uri, Sprite t) {
        t.width         = UriQuery.getQueryI(uri, KEY_WIDTH,  0);
        t.height        = UriQuery.getQueryI(uri, KEY_HEIGHT, 0);
    }

    /**
     * Every encoded sprite starts with the sprite scheme and width and height, which decodeSprite
     * reads back.
     */
    private static Uri.Builder encodeSprite(Sprite s) {
        return new Uri.Builder().scheme(SCHEME)
                .appendQueryParameter(KEY_WIDTH, Integer.toString(s.width))
                .appendQueryParameter(KEY_HEIGHT, Integer.toString(s.height));
    }
}
