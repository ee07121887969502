package com.pelderen.livewallpaper.tb_wallpaper;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.pelderen.livewallpaper.Native;
import com.pelderen.livewallpaper.Utils;
import com.pelderen.livewallpaper.tb_wallpaper.utils.Bound2;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLLayout.GLLayout;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLLayout.GLLayoutItem;
import com.pelderen.livewallpaper.tb_wallpaper.utils.GLSliceTexture;
import com.pelderen.livewallpaper.tb_wallpaper.utils.Point2;
import com.pelderen.livewallpaper.tb_wallpaper.utils.VarPool.VarPool;
import com.pelderen.livewallpapers.structs.Texture;
import com.pelderen.wallpapers.TMERenderer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Draws the dashboard: background plus big and small hand textures, laid out from a JSON GLLayout
 * and drawn through native batches, one per texture.
 */
public class GLDashboard implements TMERenderer.Listener
{
    /**
     * Slots into mConfTextures, mFlipTextures, mGLTextures and mBatches; the order must match the
     * texture order of the layout.
     */
    static final protected int kBackground = 0;
    static final protected int kBigHand = 1;
    static final protected int kSmallHand = 2;

    static final protected String kBackgroundName = "background";
    static final protected String kBigHandName = "bigHand";
    static final protected String kSmallHandName = "smallHand";

    /**
     * Serves the given stream as a 200 response for any request, so the HTTP client parses a local
     * file without touching the network.
     */
    protected class InputStreamInterceptor implements Interceptor
    {
        private InputStream mInputStream;

        public InputStreamInterceptor( InputStream inputStream ) { mInputStream = inputStream; }

        @Override
        public Response intercept (Interceptor.Chain chain) throws IOException
        {
            Request originalRequest = chain.request();

            // detect what kind of stream this is
            String mimeType = URLConnection.guessContentTypeFromStream(mInputStream);
            // Content sniffing fails on plain JSON text, so JSON is assumed.
            if (mimeType == null)
                mimeType = "application/json";

            Buffer bodySource = new Buffer().readFrom(mInputStream);

            return new Response.Builder()
                       .request(originalRequest)
                       .protocol(Protocol.HTTP_1_1)
                       .code(200)
                       .body(ResponseBody.create(MediaType.parse(mimeType), bodySource.size(), bodySource))
                       .build();
        }
    }

    interface LayoutService
    {
        @GET("/")
        Call<GLLayout> getCall ();
    }

    static protected GLLayout mLayout;

    /**
     * Static, so setBackground and setHands can be called before any renderer exists; each change
     * counts up mConfVersion, and each renderer uploads them while it is behind that version.
     */
    static protected final Texture[] mConfTextures = new Texture[3];
    static protected final boolean[] mFlipTextures = new boolean[3];
    static protected final PointF mBigHandPivot = new PointF(24.0F, 27.0F);
    static protected final PointF mSmallHandPivot = new PointF(0.0F, 14.0F);
    static protected volatile int mConfVersion = 0;
    protected int mInstanceVersion = -1;

    protected final int[] mGLTextures = new int[mConfTextures.length];
    protected final long[] mBatches = new long[mConfTextures.length];

    protected final Point2 mScreenSize = new Point2(1.0F, 1.0F);
    protected final Point2 mOOScreenSize = new Point2(1.0F, 1.0F);
    protected final transient Point2 mOOScaledScreenSize = new Point2(0.0F, 0.0F);
    protected final transient Point2 mScaledScreenSize = new Point2(0.0F, 0.0F);

    protected VarPool mVarPool;

    protected final TMERenderer mRenderer;

    static public void setBackground(Texture texture, boolean flipY) {
        mConfTextures[kBackground] = texture;
        mFlipTextures[kBackground] = flipY;
        ++mConfVersion;
    }

    static public void setHands(Texture bigTexture, PointF bigTexturePivot, Texture smallTexture,
                                PointF smallTexturePivot, boolean flipY) {
        // Pivots are copied into the static points rather than keeping the caller's objects.
        mBigHandPivot.set(bigTexturePivot.x, bigTexturePivot.y); // avoid dereference
        mSmallHandPivot.set(smallTexturePivot.x, smallTexturePivot.y); // avoid dereference

        mConfTextures[kBigHand] = bigTexture;
        mConfTextures[kSmallHand] = smallTexture;

        mFlipTextures[kBigHand] = flipY;
        mFlipTextures[kSmallHand] = flipY;

        ++mConfVersion;
    }

    public GLDashboard(TMERenderer tmeRenderer, VarPool vpool)
    {
        mVarPool = vpool;
        mRenderer = tmeRenderer;
    }

    /**
     * The base URL is required by the builder only; the interceptor answers every request from the
     * stream.
     */
    public void setLayout (InputStream ins)
    {
        // we create the builder, add a dummy interceptor to override the response
        // from retrofit, then add the json converter, finally
        // we attach the raw content (file) as the request response body
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder = builder.addInterceptor(new InputStreamInterceptor(ins));
        OkHttpClient client = builder.build();

        // get a call that we can execute synchronously,
        // so we can simply call it and not worry about the result beyond exceptions thrown
        Retrofit adapter = new Retrofit.Builder().baseUrl("https://api.github.com")
                                           .addConverterFactory(GsonConverterFactory.create())
                                           .client(client)
                                           .build();

        LayoutService service = adapter.create(LayoutService.class);
        Call<GLLayout> req = service.getCall();

        try {
            // A parse failure only prints the stack trace and leaves mLayout as it was, which may
            // be null.
            mLayout = req.execute().body();
            mLayout.linkAndFinalize(mVarPool);
            // Three layout textures are expected, one per slot in mConfTextures.
            assert mLayout.getTextures().size() == mConfTextures.length;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void onTouch (Context main, MotionEvent evt) { }
    protected void updateTexture( GL10 gl )
    {
        // Re-uploads only when the configuration changed since this instance's last upload; a change
        // made during the upload is taken on the next frame.
        final int version = mConfVersion;
        if (version == mInstanceVersion)
            return;

        // Nothing is uploaded until all three textures are set; a null one defers the upload to a
        // later frame.
        for (Texture t : mConfTextures) {
            if (t == null)
                return;
        }

        // clear textures
        gl.glDeleteTextures( mGLTextures.length, mGLTextures, 0 );
        mGLTextures[kSmallHand] = mGLTextures[kBigHand] = mGLTextures[kBackground] = 0;

        // set textures
        gl.glGenTextures( mGLTextures.length, mGLTextures, 0 );
        int j = 0;

        for( Texture t : mConfTextures )
        {
            gl.glBindTexture( GL10.GL_TEXTURE_2D, mGLTextures[j] );
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
            gl.glTexParameterf( GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
            // Flipped in place before upload and flipped back after, so the shared Texture stays
            // unflipped for the next upload.
            if( mFlipTextures[j] ) { Utils.flipTexture(t); }
            ByteBuffer byteData = ByteBuffer.wrap( t.data );
            gl.glTexImage2D( GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, t.w, t.h, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, byteData );
            if( mFlipTextures[j] ) { Utils.flipTexture(t); }
            ++j;
        }

        {
            // update slice textures for static batch size.
            GLSliceTexture st_bigHand = mLayout.getTexture(kBigHandName);
            // Slice textures take the real bitmap size so static batch sizes and slice rectangles
            // match the uploaded images.
            st_bigHand.set( mConfTextures[kBigHand].w, mConfTextures[kBigHand].h );

            // hack: by default the texture has a single slice, use it.
            st_bigHand.getSlice(kBigHandName)
                    .set(0.0f, 0.0f, st_bigHand.mWidth, st_bigHand.mHeight, mBigHandPivot.x, mBigHandPivot.y);

            GLSliceTexture st_smallHand = mLayout.getTexture(kSmallHandName);
            st_smallHand.set( mConfTextures[kSmallHand].w, mConfTextures[kSmallHand].h );

            // hack: by default the texture has a single slice, use it.
            st_smallHand.getSlice(kSmallHandName)
                    .set(0.0f, 0.0f, st_smallHand.mWidth, st_smallHand.mHeight, mSmallHandPivot.x, mSmallHandPivot.y);

            mLayout.invalidate();
        }

        mInstanceVersion = version;
    }

    @Override public void onSurfaceChanged (GL10 gl, int width, int height)
    {
        // Batches from a previous surface are freed before new ones replace them.
        for( long b : mBatches )
            if( b != 0 )
                Native.batchDelete(b);

        // initialize all batches
        int i = 0;
        for (GLSliceTexture texture : mLayout.getTextures()) {
            final int batchSize = mLayout.getNumDrawQuads(texture);
            // Each quad needs 4 vertices and 6 indices; a 10-quad texture gets 40 and 60.
            mBatches[i] = Native.batchNew(mRenderer.getEngineId(), 4 * batchSize, 6 * batchSize);
            ++i;
        }

        mScreenSize.set( width, height );
        mOOScreenSize.set( 1.0f / mScreenSize.x, 1.0f / mScreenSize.y );

        // the background item's screen bound is used to scale the screen size
        GLLayoutItem topItem = mLayout.mItems.get(kBackground);
        topItem.update();
        Bound2 topItemBound = topItem.getScreenBound();

        // Scale comes from the longer screen side: on a 1080x1920 portrait screen with a 720-high
        // background bound, scale is 720/1920 = 0.375, so the scaled screen is 405x720.
        float scale = (topItemBound.max.x - topItemBound.min.x) / mScreenSize.x;
        if (mScreenSize.y > mScreenSize.x) // pick the bigger one
            scale = (topItemBound.max.y - topItemBound.min.y) / mScreenSize.y;

        // set context to the best-fit size for this specific screen size
        mScaledScreenSize.set(mScreenSize.x * scale, mScreenSize.y * scale);
        mOOScaledScreenSize.set(1.0f / mScaledScreenSize.x, 1.0f / mScaledScreenSize.y);

        mLayout.placeInScreen(mScaledScreenSize);
    }

    @Override public void onBeforeDraw( GL10 gl )
    {
        updateTexture( gl ); // creates textures
    }

    @Override public void onAfterBkgDraw( GL10 gl )
    {
        // do a full pass of the tree, adding items to the buckets
        mLayout.addToBatch( mBatches, Point2.zero, mOOScaledScreenSize );

        // draw the batches
        int i = 0;
        for( long b : mBatches )
        {
            // Batch i is drawn with GL texture i, so both arrays must keep the layout's texture
            // order.
            Native.batchDraw(b, mGLTextures[i], false);
            ++i;
        }
    }

    @Override public void onAfterDraw( GL10 gl
                                     ) { }
    @Override public void onBeforeWaterDraw( GL10 gl
                                           ) { }
    @Override public void onAfterWaterDraw( GL10 gl
                                          ) { }
}
