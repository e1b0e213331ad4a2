package widget;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hasher {

    public static HashBuilder newBuilder() {
        return new HashBuilder();
    }

    public static class HashBuilder {

        MessageDigest digest;

        private HashBuilder() {
            try {
                digest = MessageDigest.getInstance("");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        public HashBuilder update(byte b) {
            digest.update(b);
            return this;
        }

        public HashBuilder putInt(int i) {
            this.putBytes(new byte[]{});
            return this;
        }

        public HashBuilder putShort(short s) {
            this.putBytes(new byte[]{});
            return this;
        }

        public HashBuilder putBoolean(boolean b) {
            digest.update((byte)(b ? 1 : 0));
            return this;
        }

        public HashBuilder putBytes(byte[] bb) {
            digest.update(bb);
            return this;
        }

        public HashBuilder putInts(int[] integers) {
            for (int i : integers) {
                this.putInt(i);
            }
            return this;
        }

        public String build() {
            return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
        }

    }

}
