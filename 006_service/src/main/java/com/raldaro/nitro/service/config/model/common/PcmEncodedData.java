/*
 * Holds a version ID with its encoded config data as bytes, gzip-compressed when built from a
 * string, and inserts the pair into the pcm_encoded_data table through a Hibernate native SQL
 * query. getData first tries to gunzip and otherwise reads the bytes as plain text. It remembers
 * that fallback so later reads skip decompression.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

public class PcmEncodedData
{
    private static final LogCategory CAT = LogCategory.getInstance(PcmEncodedData.class);

    private String mVersionID;
    private byte[] mEncodedData;
    /**
     * Starts true and is set to false after the first failed decompression.
     */
    private boolean mIsCompressed = true;

    public PcmEncodedData()
    {
    }

    public PcmEncodedData(String versionId, String encodedData)
    {
        mVersionID = versionId;
        mEncodedData = compress(encodedData);
    }

    public PcmEncodedData(String versionId, byte[] encodedData)
    {
        mVersionID = versionId;
        // Bytes are stored as given; getData still attempts gzip first.
        mEncodedData = encodedData;
    }

    public String getVersionId()
    {
        return mVersionID;
    }

    private byte[] compress(String encodedData)
    {
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(encodedData.length());
            GZIPOutputStream zos = new GZIPOutputStream(bos);
            // getBytes uses the platform default charset, which getData also uses when decoding.
            CartridgeUtil.saveStream(new ByteArrayInputStream(encodedData.getBytes()), zos);
            bos.close();
            // Closing the gzip stream writes its trailer, so it must happen before toByteArray
            // reads the buffer.
            zos.close();
            return bos.toByteArray();
        }
        catch (IOException e)
        {
            CAT.debug("Cannot compress data, saving it uncompressed", e);
            // If compression fails, the raw bytes are kept, and getData later falls back to plain
            // text for them.
            return encodedData.getBytes();
        }
    }

    public String getData()
    {
        if (mIsCompressed)
        {
            try
            {
                GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(mEncodedData));
                // Four times the compressed length is only a starting capacity; the buffer grows
                // as needed.
                ByteArrayOutputStream unzippedOs = new ByteArrayOutputStream(mEncodedData.length*4);
                CartridgeUtil.saveStream(zis, unzippedOs);
                zis.close();
                unzippedOs.close();
                return unzippedOs.toString();
            }
            catch (IOException e)
            {
                CAT.ignoreException("We run into uncompressed data, it is normal", e);
                // Data that is not gzip is remembered as uncompressed so later calls go straight
                // to the plain-text path.
                mIsCompressed = false;
            }
        }
        return new String(mEncodedData);
    }

    public int persist(Session session)
    {
        SQLQuery sql = session.createSQLQuery("insert into pcm_encoded_data (version_id, encoded_data) values (?, ?)");
        sql.setParameter(0, mVersionID);
        sql.setParameter(1, mEncodedData);
        // Returns the row count reported by executeUpdate.
        return sql.executeUpdate();
    }
}
