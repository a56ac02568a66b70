/*
 * Loads image URLs into views and targets through one Picasso instance, built with four extra
 * request handlers and kept by a lazily created singleton. Every request is tagged "picasso_tag",
 * so pauseRequests and resumeRequests act on all of them together. Each load picks a placeholder:
 * a letter tile coloured from the shared colour map when textPlaceholder is on, otherwise a
 * theme-dependent icon chosen by a type code. The palette-aware paths run PaletteTransform and
 * report the swatch through SwatchListener or PaletteListener. loadWithColorize also paints a
 * footer and three text views, either from the swatch or from the four fallback colours.
 */
package us.syvitro.marine.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.WeakHashMap;

import us.syvitro.ellipse.R;
import us.syvitro.imageloader.CombineSchemeHandler;
import us.syvitro.imageloader.CustomSchemeHandler;
import us.syvitro.imageloader.CustomTrackHandler;
import us.syvitro.imageloader.EmbeddedSchemeHandler;
import us.syvitro.imageloader.PaletteTransform;
import us.syvitro.util.AppPreferences;
import us.syvitro.util.DisplayState;
import us.syvitro.util.AppSettings;
import us.syvitro.marine.utils.DeviceUtils;

public final class ImageLoader {
    /**
     * Letter-tile colours keyed by name. The map is static, so the instance methods and the static
     * helpers share it. WeakHashMap drops an entry once its key string is no longer strongly
     * reachable, and it accepts a null key, which the empty-name branch of getTextDrawable can
     * store.
     */
    private static final Map<String, Integer> colorCache = new WeakHashMap<>();
    private static ImageLoader instance;
    private TextDrawable.IBuilder textBuilder;
    private boolean textPlaceholder = false;
    private Picasso picasso;
    private boolean useMutedColor;
    /**
     * Fallback palette used by loadWithColorize: indexes 0 and 2 are white and black at alpha 0x99
     * (153 of 255, about 60% opaque), and indexes 1 and 3 are an opaque light grey and an opaque
     * near-black.
     */
    public int[] colors = new int[4];

    private ImageLoader(Context ctx) {
        // Only the application context is kept, so neither the singleton nor Picasso holds on to
        // an Activity passed in by the first caller.
        final Context context = ctx.getApplicationContext();
        // The handlers are registered before build(), and Picasso consults each request handler to
        // see which one can serve a given request URI.
        this.picasso = new Picasso.Builder(context)
                .addRequestHandler(new CustomSchemeHandler(context))
                .addRequestHandler(new CustomTrackHandler(context))
                .addRequestHandler(new EmbeddedSchemeHandler(context))
                .addRequestHandler(new CombineSchemeHandler(context))
                .build();

        try {
            // This throws IllegalStateException when a global Picasso singleton already exists.
            // The exception is only logged, and this class keeps using its own picasso field
            // either way.
            Picasso.setSingletonInstance(picasso);
        } catch (IllegalStateException e) {
            com.crashlytics.android.Crashlytics.logException(e);
        }
        DisplayState.getInstance();
        colors[0] = Color.parseColor("#99ffffff");
        colors[1] = Color.parseColor("#ffe0e0e0");
        colors[2] = Color.parseColor("#99000000");
        colors[3] = Color.parseColor("#ff212121");

        useMutedColor = AppSettings.getInstance(ctx).getBoolean2("use_muted_color", false);
        // Goes through the setter so that the builder and colour map end up in the state that
        // matches the setting.
        setTextPlaceholder(AppSettings.getInstance(ctx).isLetterPlaceholder());
    }

    public final Picasso getPicasso() {
        return picasso;
    }

    /**
     * Lazily creates one rectangular builder that upper-cases the text. setTextPlaceholder(false)
     * discards it, and a later call recreates it.
     */
    private TextDrawable.IBuilder getTextBuilder() {
        if (textBuilder == null) {
            textBuilder = TextDrawable.builder().beginConfig().toUpperCase().endConfig().rect();
        }
        return textBuilder;
    }

    /**
     * Maps a type code to a theme icon. 16 selects the 512px album icon, 2 to 5 select the 48dp
     * album icon, and 1 or any other value selects the music note. For example, loadArtwork passes
     * 16 and loadWithSwatch passes 5. The white variant is used when lightTheme is true.
     */
    public static int placeholderResource(int type) {
        switch (type) {
            case 16:
                return DisplayState.getInstance().lightTheme ? R.drawable.ic_album_white_512px : R.drawable.ic_album_black_512px;
            case 2:
            case 3:
            case 4:
            case 5:
                return DisplayState.getInstance().lightTheme ? R.drawable.ic_album_white_48dp : R.drawable.ic_album_black_48dp;
            case 1:
            default:
                return DisplayState.getInstance().lightTheme ? R.drawable.ic_music_note_white_48dp : R.drawable.ic_music_note_black_48dp;
        }
    }

    /**
     * The tile shows the first character of limitName, upper-cased by the builder, or "A" when the
     * name is null or empty. For example, "jazz" gives a "J" tile. The colour is written back to
     * colorCache, so later calls and getTextColor return the same colour for that name.
     */
    public final Drawable getTextDrawable(String limitName) {
        // A missing key and a stored null both fall back to the default theme colour.
        final int defaultColor = colorCache.get(limitName) != null ? colorCache.get(limitName) : AppPreferences.getDefaultThemeColor();

        if (limitName != null && limitName.length() > 0) {
            TextDrawable drawable = getTextBuilder().build("" + limitName.charAt(0), defaultColor);

            colorCache.put(limitName, defaultColor);

            return drawable;
        } else {
            TextDrawable drawable = getTextBuilder().build("A", defaultColor);

            colorCache.put(limitName, defaultColor);
            return drawable;
        }
    }

    /**
     * Produces the same tile as getTextDrawable without needing an instance. It creates a new
     * builder on each call and never writes to colorCache.
     */
    public static Drawable createTextDrawable(String limitName) {
        final int defaultColor = colorCache.containsKey(limitName) ? colorCache.get(limitName) : AppPreferences.getDefaultThemeColor();

        if (limitName != null && limitName.length() > 0) {
            return TextDrawable.builder().beginConfig().toUpperCase().endConfig().rect().build("" + limitName.charAt(0), defaultColor);
        } else {
            return TextDrawable.builder().beginConfig().toUpperCase().endConfig().rect().build("A", defaultColor);
        }
    }

    /**
     * Returns the colour of the tile for this name, but only after getTextDrawable has cached it.
     * Until then it returns the default theme colour.
     */
    public static int getTextColor(String limitName) {
        return colorCache.containsKey(limitName) ? colorCache.get(limitName) : AppPreferences.getDefaultThemeColor();
    }

    /**
     * The context from the first call builds the instance. Contexts passed on later calls are
     * ignored.
     */
    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public static void init() {

    }

    /**
     * Pauses every request this class started, since all of them share this tag. Paused requests
     * stay pending until resumeRequests is called.
     */
    public final void pauseRequests() {
        picasso.pauseTag("picasso_tag");
    }

    public final void resumeRequests() {
        picasso.resumeTag("picasso_tag");
    }

    /**
     * Delivers into a BitmapPaletteTarget instead of the view, so the listener receives the bitmap
     * and swatch and decides what to show. The listener may be null.
     */
    public final void loadWithListener(ImageView imageView, String url, final PaletteListener listener) {
        if (url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null")) {
            return;
        }

        PaletteTransform.BitmapPaletteTarget target = new PaletteTransform.BitmapPaletteTarget() {
            @Override
            protected final void onPaletteReady(Bitmap bitmap, Palette.Swatch swatch) {
                if (listener != null) {
                    listener.onSuccess(bitmap, swatch);
                }
            }

            @Override
            public final void onBitmapFailed(Drawable errorDrawable) {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public final void onPrepareLoad(Drawable placeHolderDrawable) {
                if (listener != null) {
                    listener.onPrepare();
                }
            }
        };

        if (imageView != null) {
            // Picasso keeps Targets only weakly. Storing the target as the view's tag gives it a
            // strong reference until the callbacks arrive.
            imageView.setTag(target);
        }
        // noPlaceholder means onPrepareLoad receives null. NO_STORE keeps the decoded bitmap out
        // of the memory cache, but an already cached copy can still be read.
        picasso.load(url)
                .tag("picasso_tag")
                .noPlaceholder()
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .transform(PaletteTransform.instance())
                .into(target);
    }

    /**
     * Unlike the other loads, this one does no URL check and sets no placeholder. The caller must
     * hold a strong reference to the target.
     */
    public final void loadIntoTarget(Target target, String url) {
        picasso.load(url)
                .tag("picasso_tag")
                .memoryPolicy(MemoryPolicy.NO_STORE)
                .transform(PaletteTransform.instance())
                .into(target);
    }

    public final void loadImage(ImageView imageView, String url, int type, String limitName) {
        // With null views and colorize false, no colours are applied. Only the placeholder and the
        // image load take effect.
        loadWithColorize(imageView, url, type, limitName,
                null, null, null, null,
                false);
    }

    public final void loadArtwork(ImageView imageView, String url, String limitName) {
        // Artwork uses the type 16 placeholder and bypasses the memory cache for both reading and
        // writing, so the URL is decoded again on every call.
        loadInternal(imageView, url, 16, limitName, true, null);
    }

    /**
     * @param limitName Name used for TextDrawable
     */
    private void loadInternal(final ImageView view,
                              String url,
                              int type,
                              final String limitName,
                              boolean artwork, final SwatchListener swatchListener) {
        if (url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null")) {
            return;
        }

        // RequestCreator methods modify this creator and return it, so the placeholder and
        // memoryPolicy calls below take effect without reassignment.
        RequestCreator creator = picasso.load(url).tag("picasso_tag");

        if (textPlaceholder) {
            creator.placeholder(getTextDrawable(limitName));
        } else {
            creator.placeholder(placeholderResource(type));
        }

        if (artwork) {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }

        // No palette transform runs on this path, so success reports a null swatch.
        creator.into(view, new Callback() {
            @Override
            public void onSuccess() {
                if (swatchListener != null) {
                    swatchListener.onSwatch(null);
                }
            }

            @Override
            public void onError() {
                // No error drawable is set on the request, so with letter placeholders on, the
                // tile is set explicitly when the load fails.
                if (textPlaceholder) {
                    view.setImageDrawable(getTextDrawable(limitName));
                }

                if (swatchListener != null) {
                    swatchListener.onFailed();
                }
            }
        });
    }

    public final void loadWithSwatch(final ImageView imageView, String url, String limitName, boolean colorize, final SwatchListener swatchListener) {
        if (url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null")) {
            return;
        }

        final int type = 5;

        RequestCreator creator = picasso.load(url).tag("picasso_tag");

        if (textPlaceholder) {
            creator.placeholder(getTextDrawable(limitName));
        } else {
            creator.placeholder(placeholderResource(type));
        }

        if (colorize) {
            // The palette transform is added only when colorize is true.
            creator.transform(PaletteTransform.instance());
        }

        creator.into(imageView, new PaletteTransform.ImageViewPaletteCallback(imageView) {
            @Override
            protected void onPaletteReady(Palette.Swatch swatch) {
                if (swatchListener != null) {
                    swatchListener.onSwatch(swatch);
                }
            }

            @Override
            public void onError() {
                if (swatchListener != null) {
                    swatchListener.onFailed();
                }
            }
        });
    }

    /**
     * Every view argument may be null. Both callbacks skip the fallback colouring unless all four
     * views are given.
     */
    public final void loadWithColorize(final ImageView imageView,
                                       String url,
                                       int type,
                                       String limitName,
                                       final TextView title,
                                       final TextView artist,
                                       final TextView album,
                                       final View footer,
                                       final boolean colorize,
                                       final SwatchListener swatchListener) {
        if (url == null || url.equalsIgnoreCase("") || url.equalsIgnoreCase("null")) {
            return;
        }

        RequestCreator creator = picasso.load(url).tag("picasso_tag");

        if (textPlaceholder) {
            creator.placeholder(getTextDrawable(limitName));
        } else {
            creator.placeholder(placeholderResource(type));
        }

        // Footer style for the default colours; 1 selects the opaque backgrounds
        final int footerStyle = 0;

        creator.transform(PaletteTransform.instance())
                .into(imageView, new PaletteTransform.ImageViewPaletteCallback(imageView) {
                    @Override
                    protected void onPaletteReady(Palette.Swatch swatch) {
                        // The swatch colours are applied only when colorize is true: the rgb goes
                        // to the footer, and the title text colour goes to all three text views.
                        if (swatch != null && colorize) {
                            try {
                                int primaryTitleTextColor = swatch.getTitleTextColor();
                                int swatchColor = swatch.getRgb();

                                footer.setBackgroundColor(swatchColor);
                                title.setTextColor(primaryTitleTextColor);
                                artist.setTextColor(primaryTitleTextColor);
                                album.setTextColor(primaryTitleTextColor);
                            } catch (IllegalArgumentException | IllegalStateException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // If any of the four views is null, the views are left untouched.
                            if (footer != null && title != null && artist != null && album != null) {
                                // A light or transparent theme gets a dark translucent footer with
                                // light text. Other cases get the reverse.
                                if (DisplayState.getInstance().lightTheme || DeviceUtils.isTransparentTheme()) {
                                    if (footerStyle == 1) {
                                        footer.setBackgroundColor(colors[3]);
                                    } else {
                                        footer.setBackgroundColor(colors[2]);
                                    }

                                    title.setTextColor(colors[1]);
                                    artist.setTextColor(colors[0]);
                                    album.setTextColor(colors[0]);
                                } else {
                                    if (footerStyle == 1) {
                                        footer.setBackgroundColor(colors[1]);
                                    } else {
                                        footer.setBackgroundColor(colors[0]);
                                    }

                                    title.setTextColor(colors[3]);
                                    artist.setTextColor(colors[2]);
                                    album.setTextColor(colors[2]);
                                }
                            }
                        }

                        // The listener is told on every success, even when the swatch is null or
                        // colorize is false.
                        if (swatchListener != null) {
                            swatchListener.onSwatch(swatch);
                        }
                    }

                    @Override
                    public void onError() {
                        // A failed load gets the same theme-based colours as a success without a
                        // swatch.
                        if (footer != null && title != null && artist != null && album != null) {
                            if (DisplayState.getInstance().lightTheme || DeviceUtils.isTransparentTheme()) {
                                if (footerStyle == 1) {
                                    footer.setBackgroundColor(colors[3]);
                                } else {
                                    footer.setBackgroundColor(colors[2]);
                                }

                                title.setTextColor(colors[1]);
                                artist.setTextColor(colors[0]);
                                album.setTextColor(colors[0]);
                            } else {
                                if (footerStyle == 1) {
                                    footer.setBackgroundColor(colors[1]);
                                } else {
                                    footer.setBackgroundColor(colors[0]);
                                }

                                title.setTextColor(colors[3]);
                                artist.setTextColor(colors[2]);
                                album.setTextColor(colors[2]);
                            }
                        }

                        if (swatchListener != null) {
                            swatchListener.onFailed();
                        }
                    }
                });
    }

    public final void loadWithColorize(final ImageView imageView,
                                       String url,
                                       int type,
                                       String limitName,
                                       final TextView title,
                                       final TextView artist,
                                       final TextView album,
                                       final View footer,
                                       final boolean colorize) {
        // Same as the main overload, without a listener.
        loadWithColorize(imageView, url, type, limitName, title, artist, album, footer, colorize, null);
    }

    /**
     * @param textPlaceholder true if the text placeholder is enabled, false otherwise
     */
    public final void setTextPlaceholder(boolean textPlaceholder) {
        this.textPlaceholder = textPlaceholder;
        // Turning the setting off clears the static colour map for every name and drops the
        // builder. Turning it on builds the builder right away.
        if (!this.textPlaceholder) {
            colorCache.clear();
            textBuilder = null;
        } else {
            getTextBuilder();
        }
    }

    public final void invalidateImage(String url) {
        // Drops Picasso's memory-cache entry for this URL, so the next load decodes it again.
        picasso.invalidate(url);
    }

    /**
     * @return true if the text placeholder is enabled, false otherwise
     */
    public final boolean getTextPlaceholder() {
        return textPlaceholder;
    }

    public final void loadWithVisibility(final ImageView view, String image, int type, String limitName) {
        // Shows the view when the image loads and hides it (GONE) when the load fails. For a null,
        // empty or "null" URL, loadInternal returns early, and the visibility stays as it was.
        loadInternal(view, image, type, limitName, false, new SwatchListener() {
            @Override
            public final void onSwatch(Palette.Swatch swatch) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onFailed() {
                view.setVisibility(View.GONE);
            }
        });
    }

    public interface SwatchListener {
        /**
         * May receive null: loadInternal always passes null, and loadWithColorize passes whatever
         * swatch it got.
         */
        void onSwatch(Palette.Swatch swatch);

        void onFailed();
    }

    /**
     * onSuccess receives the bitmap with its swatch, onFailed a load failure, and onPrepare is
     * called before loading starts.
     */
    public interface PaletteListener {
        void onSuccess(Bitmap bitmap, Palette.Swatch swatch);

        void onFailed();

        void onPrepare();
    }
}
