// Stand-in replacement for the app's backend (not the real service): placeholder images and image matching.
package com.norsabex.pricena.stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Every image the server hands out is generated here: a white canvas with one solid shape whose
 * colour and kind are derived from the file name, so two names give two images that can be told
 * apart. The same features (shape colour plus an 8x8 average hash) are used to match an uploaded
 * photo against the products' main images.
 */
final class Images {
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** PNG bytes for a path under /img/, e.g. "products/nova-x1.png" or "images/stores/shopzone.png". */
    byte[] png(String path) throws IOException {
        byte[] cached = pngCache.get(path);
        if (cached == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(render(path), "png", out);
            cached = out.toByteArray();
            pngCache.put(path, cached);
        }
        return cached;
    }

    /** The base name of a path, without folders and extension: what colour and shape come from. */
    static String stem(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    static BufferedImage render(String path) {
        int w = 240;
        int h = 240;
        if (path.contains("banners/")) {
            w = 640;
            h = 240;
        } else if (path.contains("stores/")) {
            w = 200;
            h = 100;
        } else if (path.startsWith("videos/")) {
            w = 320;
            h = 180;
        }
        String stem = stem(path);
        int hash = stem.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(colour(stem)));
        if ((hash & 1) == 0) {
            int d = (int) (Math.min(w, h) * 0.7);
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        } else {
            int rw = (int) (w * 0.7);
            int rh = (int) (h * 0.5);
            g.fillRect((w - rw) / 2, (h - rh) / 2, rw, rh);
        }
        g.dispose();
        return img;
    }

    /** A saturated colour spread over the hue circle by a hash of the name. */
    static int colour(String stem) {
        int hash = stem.hashCode() * 0x9E3779B1;
        float hue = ((hash >>> 8) % 3600) / 3600f;
        float sat = 0.6f + ((hash >>> 4) & 7) / 20f;
        float bri = 0.55f + (hash & 7) / 20f;
        return Color.HSBtoRGB(hue, Math.min(sat, 1f), Math.min(bri, 1f)) & 0xFFFFFF;
    }

    static BufferedImage decode(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Features of an image: [shape colour r, g, b, average hash (64 bits), shape pixel share in %]. */
    static long[] features(BufferedImage src) {
        BufferedImage small = scale(src, 32, 32);
        long r = 0;
        long gr = 0;
        long b = 0;
        long n = 0;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                int p = small.getRGB(x, y);
                int pr = (p >> 16) & 255;
                int pg = (p >> 8) & 255;
                int pb = p & 255;
                // pixels close to the white background do not count towards the shape colour
                if (255 * 3 - pr - pg - pb > 60) {
                    r += pr;
                    gr += pg;
                    b += pb;
                    n++;
                }
            }
        }
        BufferedImage tiny = scale(src, 8, 8);
        int[] lum = new int[64];
        long sum = 0;
        for (int i = 0; i < 64; i++) {
            int p = tiny.getRGB(i % 8, i / 8);
            lum[i] = (((p >> 16) & 255) * 299 + ((p >> 8) & 255) * 587 + (p & 255) * 114) / 1000;
            sum += lum[i];
        }
        long mean = sum / 64;
        long hash = 0;
        for (int i = 0; i < 64; i++) {
            if (lum[i] < mean - 8) {
                hash |= 1L << i;
            }
        }
        if (n == 0) {
            return new long[]{255, 255, 255, hash, 0};
        }
        return new long[]{r / n, gr / n, b / n, hash, n * 100 / 1024};
    }

    /** Distance between two feature sets, or -1 when they are too far apart to be the same picture. */
    static double distance(long[] a, long[] b) {
        double dr = a[0] - b[0];
        double dg = a[1] - b[1];
        double db = a[2] - b[2];
        double colour = Math.sqrt(dr * dr + dg * dg + db * db);
        int bits = Long.bitCount(a[3] ^ b[3]);
        if (a[4] < 5 || b[4] < 5 || colour > 40 || bits > 10) {
            return -1;
        }
        return colour + 4 * bits;
    }

    private static BufferedImage scale(BufferedImage src, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        // area averaging, so a picture gives the same features whatever size it was uploaded at
        g.drawImage(src.getScaledInstance(w, h, Image.SCALE_AREA_AVERAGING), 0, 0, null);
        g.dispose();
        return out;
    }
}
