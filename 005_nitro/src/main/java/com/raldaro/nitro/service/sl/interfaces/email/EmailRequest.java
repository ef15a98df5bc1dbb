package com.raldaro.nitro.service.sl.interfaces.email;

import java.io.Serializable;

/**
 * An email to send: recipients (comma separated addresses), subject, body with its mime type, and
 * an optional attachment with its mime type and file name.
 */
public class EmailRequest implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String mRecipients;
    private String mCc;
    private String mBcc;
    private String mSubject;
    private String mBody;
    private String mBodyMimeType;
    private byte[] mAttachment;
    private String mAttachmentMimeType;
    private String mFileName;

    public String getRecipients()
    {
        return mRecipients;
    }

    public void setRecipients(String recipients)
    {
        mRecipients = recipients;
    }

    public String getCc()
    {
        return mCc;
    }

    public void setCc(String cc)
    {
        mCc = cc;
    }

    public String getBcc()
    {
        return mBcc;
    }

    public void setBcc(String bcc)
    {
        mBcc = bcc;
    }

    public String getSubject()
    {
        return mSubject;
    }

    public void setSubject(String subject)
    {
        mSubject = subject;
    }

    public String getBody()
    {
        return mBody;
    }

    public void setBody(String body)
    {
        mBody = body;
    }

    public String getBodyMimeType()
    {
        return mBodyMimeType;
    }

    public void setBodyMimeType(String bodyMimeType)
    {
        mBodyMimeType = bodyMimeType;
    }

    public byte[] getAttachment()
    {
        return mAttachment;
    }

    public void setAttachment(byte[] attachment)
    {
        mAttachment = attachment;
    }

    public String getAttachmentMimeType()
    {
        return mAttachmentMimeType;
    }

    public void setAttachmentMimeType(String attachmentMimeType)
    {
        mAttachmentMimeType = attachmentMimeType;
    }

    public String getFileName()
    {
        return mFileName;
    }

    public void setFileName(String fileName)
    {
        mFileName = fileName;
    }
}
