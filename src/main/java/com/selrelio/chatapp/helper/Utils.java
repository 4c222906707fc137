/*
 * Stateless static helpers for the chat app: hashing, time formatting, toasts that work from any
 * thread, jid parsing, avatar circles with stable colours, unmanaged copies of Realm messages,
 * reading and shrinking images, and posting chat notifications. compressImage returns a file Uri
 * that imageToBase64 can read, and the Base64.DEFAULT encoding used there matches the decoding in
 * ChatView.
 */
package com.selrelio.chatapp.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.widget.Toast;

import com.selrelio.chatapp.R;
import com.selrelio.chatapp.realm.ChatMessage;
import com.selrelio.chatapp.ui.ChatListActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final String TAG = "Utils";
    /**
     * Base channel id; a "_vibrate" variant is created next to it.
     */
    private static final String CHANNEL_ID = "chat_messages";
    /**
     * Longest side of an image after compressImage, in pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * Material 500 shades; a name always gets the same one.
     */
    private static final int[] MATERIAL_COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF607D8B
    };

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of s.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns the signed byte into 0 to 255, so -1 prints as "ff" and
                // the hash always gives 32 characters.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // MD5 and UTF-8 are required on every Java platform, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Milliseconds since the epoch.
     */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }

    /**
     * Formats a millisecond timestamp in the device's time zone, e.g. pattern "HH:mm" gives "14:05".
     */
    public static String getDateCurrentTimeZone(long timestamp, String pattern) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timestamp));
    }

    /**
     * Shows text as a toast, from any thread.
     */
    public static void messageToUser(final Context context, final String text) {
        // Toasts must be made on a looper thread, so calls from other threads are posted to the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public static void messageToUser(Context context, int stringId) {
        messageToUser(context, context.getString(stringId));
    }

    /**
     * The user part of a jid: "ali@host/phone" gives "ali". Null stays null.
     */
    public static String getUsername(String jid) {
        if (jid == null) {
            return null;
        }
        // Text before the first "@"; a string without one is returned whole.
        return jid.split("@")[0];
    }

    /**
     * A filled circle of the given diameter with text (usually an initial) in its middle.
     */
    public static Bitmap generateCircleBitmap(Context context, int circleColor, float diameterDP, String text, boolean boldText) {
        int diameter = dpToPx(context, diameterDP);
        // A diameter that rounds to zero pixels gives null, not a bitmap.
        if (diameter <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(circleColor);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, circlePaint);

        if (text != null && text.length() > 0) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(diameter * 0.5f);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(boldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Baseline that centres the glyphs vertically: with ascent -30 and descent 8 the text
            // is drawn 11 pixels below the middle.
            float y = diameter / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, diameter / 2f, y, textPaint);
        }
        return bitmap;
    }

    public static int getMaterialColor(String name) {
        if (name == null) {
            return MATERIAL_COLORS[0];
        }
        // Masking clears the sign bit since hashCode may be negative, keeping the index within 0
        // to 14; a null name gets the first colour.
        return MATERIAL_COLORS[(name.hashCode() & 0x7fffffff) % MATERIAL_COLORS.length];
    }

    /**
     * An unmanaged copy of a message, safe to keep after its Realm closes or changes.
     */
    public static ChatMessage transformMessageToStatic(ChatMessage m) {
        // Copies field by field: a field added to ChatMessage must be copied here too, or copies
        // will lack it.
        ChatMessage c = new ChatMessage();
        c.realmSet$Id(m.realmGet$Id());
        c.realmSet$my_id(m.realmGet$my_id());
        c.realmSet$friend_jid(m.realmGet$friend_jid());
        c.realmSet$jid(m.realmGet$jid());
        c.realmSet$profile_photo(m.realmGet$profile_photo());
        c.realmSet$uuid(m.realmGet$uuid());
        c.realmSet$message(m.realmGet$message());
        c.realmSet$media(m.realmGet$media());
        c.realmSet$type(m.realmGet$type());
        c.realmSet$status(m.realmGet$status());
        c.realmSet$group_id(m.realmGet$group_id());
        c.realmSet$timestamp_sent(m.realmGet$timestamp_sent());
        c.realmSet$timestamp_delivered(m.realmGet$timestamp_delivered());
        c.realmSet$timestamp_seen(m.realmGet$timestamp_seen());
        return c;
    }

    /**
     * The bytes behind uri as Base64, or null when they cannot be read or are empty.
     */
    public static String imageToBase64(Uri uri, Context context) throws FileNotFoundException {
        // openInputStream throws FileNotFoundException, which this method passes on to the caller.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            if (out.size() == 0) {
                return null;
            }
            // The whole file is held in memory, and the Base64 text is about a third larger than
            // the bytes.
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            AppLog.LogE(TAG, "imageToBase64", String.valueOf(e.getMessage()));
            return null;
        } finally {
            try {
                // The stream is closed on every path, including the early returns.
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes a JPEG copy of the image at path, scaled so that its longest side is at most
     * MAX_IMAGE_SIZE, into the cache directory. Returns the copy's Uri, or null when the image
     * cannot be read or written (the caller then keeps the original).
     */
    public static Uri compressImage(String path, Context context) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Reads only the dimensions; no pixels are allocated.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Picks the largest power-of-two sample that keeps the longest side at least
        // MAX_IMAGE_SIZE: 4000x3000 tries 4000/2 = 2000 and keeps 2, then 4000/4 = 1000 is too
        // small, so it decodes at about 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_IMAGE_SIZE) {
            // The exact fit is done here: 2000x1500 scales by 0.64 to 1280x960; an image already
            // within the limit keeps its size.
            float scale = MAX_IMAGE_SIZE / (float) longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        // A new name per call under the cache directory, so earlier copies are not overwritten.
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                return null;
            }
            return Uri.fromFile(out);
        } catch (IOException e) {
            AppLog.LogE(TAG, "compressImage", String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels of this screen.
     */
    public static int dpToPx(Context context, float dp) {
        // E.g. 48 dp at density 2.625 gives 126 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Posts a notification for a chat push that opens the chat list. It follows the
     * "notifications" and "notifications_vibrate" settings.
     */
    public static void sendNotification(String message, String type, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Both settings default to true when never saved.
        if (!prefs.getBoolean("notifications", true)) {
            return;
        }
        boolean vibrate = prefs.getBoolean("notifications_vibrate", true);
        String text = message != null ? message : context.getString(R.string.chat_new_message);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8 the channel, not setDefaults, decides the vibration.
        String channel = vibrate ? CHANNEL_ID + "_vibrate" : CHANNEL_ID;
        // An app cannot change a channel's vibration once the channel exists, so each choice gets
        // its own channel id; creating an existing channel again leaves its settings as they are.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel nc = new NotificationChannel(channel,
                    context.getString(R.string.chat_notification_channel) + (vibrate ? " (titreşimli)" : ""), NotificationManager.IMPORTANCE_DEFAULT);
            nc.enableVibration(vibrate);
            manager.createNotificationChannel(nc);
        }

        Intent intent = new Intent(context, ChatListActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (type != null) {
            intent.putExtra("type", type);
        }
        // Request code 0 and FLAG_UPDATE_CURRENT make every notification share one PendingIntent,
        // so all of them open with the latest "type" extra.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setDefaults takes effect below Android 8 only; there, without vibration, just sound and
        // lights are used.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setDefaults(vibrate ? NotificationCompat.DEFAULT_ALL : NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

        // A random id from 1000 to 9998, so a new notification normally appears beside earlier
        // ones instead of replacing them.
        manager.notify(new Random().nextInt(8999) + 1000, builder.build());
    }
}
