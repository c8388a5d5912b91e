/*
 * Computes a 32-bit MurmurHash3 of a byte range from a seed. Whole 4-byte blocks are mixed in
 * first, then up to three tail bytes, then the length and a final avalanche.
 */
package app.util;

import androidx.annotation.RecentlyNonNull;

public class Murmur3Hash {

    /**
     * Hashes data[offset .. offset+length). That range must lie inside data, or an index exception
     * is thrown.
     */
    public static int murmurHash3(@RecentlyNonNull byte[] data, int offset, int length, int seed) {
        // lim is the end of the whole blocks. For example, length 7 gives lim = offset + 4, so one
        // block and three tail bytes.
        int lim = offset + (length & -4);
        int hash = seed;
        int k;
        int tail;

        // body: 4-byte little-endian blocks
        for (int pos = offset; pos < lim; pos += 4) {
            k = data[pos] & 0xFF;
            k = k | (data[pos + 1] & 0xFF) << 8;
            k = k | (data[pos + 2] & 0xFF) << 16;
            // No mask is needed here, because the sign-extended high bits shift out and leave the
            // byte in bits 24 to 31.
            k |= data[pos + 3] << 24;
            k *= -862048943;
            k = k << 15 | k >>> 17;
            k *= 461845907;
            hash ^= k;
            k = hash >>> 19 | hash << 13;
            hash = k * 5 + -430675100;
        }

        tail = 0;

        // remaining 1..3 bytes
        switch (length & 3) {
            default:
                break;
            // Cases fall through, so three tail bytes fill bits 0 to 23. When length & 3 is 0, the
            // tail step is skipped.
            case 3:
                tail |= (data[lim + 2] & 0xFF) << 16;
            case 2:
                tail |= (data[lim + 1] & 0xFF) << 8;
            case 1:
                tail |= data[lim] & 0xFF;
                hash ^= (tail * -862048943 << 15 | tail * -862048943 >>> 17) * 461845907;
                break;
        }

        // final avalanche
        hash ^= length;
        hash = (hash ^ hash >>> 16) * -2048144789;
        hash = (hash ^ hash >>> 13) * -1028477387;
        return hash ^ hash >>> 16;
    }
}
