package com.pelterio.android.subtitles.manager.subtitle.opensubtitles;

import com.pelterio.android.subtitles.exception.SubtitleAPIException;
import com.pelterio.android.subtitles.manager.AndroidManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Manager for handling the movie hash algorithm
 */
public class MovieHashAlgorithm {
    private static final int HASH_CHUNK_SIZE = 64 * 1024;
    private static MovieHashAlgorithm INSTANCE;

    /**
     * Private constructor
     */
    private MovieHashAlgorithm() {
        super();
    }

    /**
     * Instanciate a singleton
     *
     * @return the single instance
     */
    public static MovieHashAlgorithm getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MovieHashAlgorithm();
        }
        return INSTANCE;
    }

    /**
     * Get an hash from a video
     *
     * @param videoFile the file to get the hash from
     * @return the hash of the video
     * @throws SubtitleAPIException if the file cannot be read
     */
    public String computeHash(File videoFile) throws SubtitleAPIException {


        long fpsize = videoFile.length();
        // The file size seeds the hash, so the result is the size plus both chunk sums.
        long longHash = fpsize;
        FileChannel fileChannel = null;
        long longHashTemp1, longHashTemp2;


        long minLength = Math.min(HASH_CHUNK_SIZE, fpsize);

        try {
            fileChannel = new FileInputStream(videoFile).getChannel();
            MappedByteBuffer buffer;

            buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, minLength);

            longHashTemp1 = computeHashForChunk(buffer);
            // The tail chunk starts 64 KiB before the end, or at 0 for shorter files. For a
            // 100,000-byte file this maps bytes 0–65,535 and 34,464–99,999. For a 10,000-byte file
            // it maps bytes 0–9,999 twice, so that range is summed twice.
            buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, Math.max(fpsize - HASH_CHUNK_SIZE, 0), minLength);
            longHashTemp2 = computeHashForChunk(buffer);

            longHash += (longHashTemp1 + longHashTemp2);
        } catch (FileNotFoundException e) {
            throw new SubtitleAPIException(e);
        } catch (IOException e) {
            throw new SubtitleAPIException(e);
        } finally {
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    AndroidManager.getInstance().getLogger().error("Can not close the file channel", e);
                }
            }
        }

        // %016x pads to 16 hex digits and prints a negative long in two's complement, so -1
        // becomes ffffffffffffffff.
        return String.format("%016x", longHash);
    }


    /**
     * Create a hash from a buffer
     *
     * @param byteBuffer the buffer to convert
     * @return the chunk hash
     */
    private long computeHashForChunk(ByteBuffer byteBuffer) {
        long hash = 0;
        // Bytes are read as little-endian 64-bit words. The 1 to 7 trailing bytes that do not fill
        // a word are left out of the sum.
        LongBuffer longBuffer = byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asLongBuffer();

        while (longBuffer.hasRemaining()) {
            // The sum wraps on overflow with no error.
            hash += longBuffer.get();
        }

        return hash;
    }


}
