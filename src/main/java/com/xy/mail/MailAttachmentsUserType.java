/*
 * Lets Hibernate store MailAttachments as a blob column. Bytes are produced by
 * MailAttachments.toDbBytes and decoded through a pooled ByteStream into MailAttachments.init.
 * Copies made for Hibernate are deep clones, so entity snapshots do not share attachment objects.
 */
package com.xy.mail;

import jif.io.ByteStream;
import jif.io.ByteStreamPool;
import jif.persist.AbstractBlobUserType;

import org.hibernate.HibernateException;

/**
 * 邮件附件，用于map到数据库
 */
public class MailAttachmentsUserType extends AbstractBlobUserType{

	public MailAttachmentsUserType() {
	}

	@Override
	public Class<MailAttachments> returnedClass() {
		return MailAttachments.class;
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		if(value==null)return null;
		return ((MailAttachments)value).clone();
	}

	@Override
	public Object makeObject(byte[] bytes, Object owner) throws Exception {
		// A null or empty blob maps to a null attachments object, not to an empty one.
		if(bytes==null || bytes.length==0)return null;
		MailAttachments mas = new MailAttachments();
		ByteStream stream = null;
		try {
			stream = ByteStreamPool.get();
			stream.write(bytes);
			mas.init(stream, owner);
		} catch (Exception e) {
			// A decode failure is printed and passed on, so no partly read attachments are
			// returned.
			e.printStackTrace();
			throw e;
		}finally{
			// The pooled stream is always handed back, on both success and failure.
			ByteStreamPool.release(stream);
		}
		return mas;
	}

	@Override
	public byte[] makeBytes(Object object) {
		if(object==null){
			return null;
		}
		MailAttachments mails = (MailAttachments)object;
		return mails.toDbBytes();
	}

}
