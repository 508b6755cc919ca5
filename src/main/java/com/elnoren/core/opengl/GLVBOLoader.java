/*
 * Uploads one pair of vertex and index byte buffers into two GL11 buffer objects. onCreate
 * generates both buffer names; bindVertexBuff stores the pair and raises FLAG_LOAD_VERTEX, which
 * isReady2Load reports. onLoad then uploads them with static-draw usage, drops the references and
 * clears the flag so another pair can be bound. Binding a second pair while one is still pending
 * throws.
 */
package com.elnoren.core.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * 对VBO资源的处理加载器
 * 
 * @see GLResLoader
 */
public class GLVBOLoader extends GLResLoader {

	/**
	 * 当前是否包含VertexBuff和VertexIndexBuff
	 */
	static final int FLAG_LOAD_VERTEX = 0x01;

	private int mFlag = 0x00;
	private ByteBuffer mVertexByteBuffer, mIndexBuffer;

	private int mVertexBufferObjectId, mElementBufferObjectId;

	@Override
	protected void onCreate(GL10 gl) {
		GL11 gl11 = (GL11) gl;

		int[] arr = new int[2];
		// One call yields both names: index 0 becomes the vertex buffer and index 1 the element
		// buffer, which the two getters return.
		gl11.glGenBuffers(2, arr, 0);
		mVertexBufferObjectId = arr[0];
		mElementBufferObjectId = arr[1];
	}

	@Override
	protected void onLoad(GL10 gl) {
		if (mVertexByteBuffer == null || mIndexBuffer == null) {
			throw new IllegalStateException(
					getClass().getSimpleName()
							+ "#setVertexBuff() " + "and "
							+ getClass().getSimpleName()
							+ "#setVertexIndexBuff()"
							+ " should be called.");
		}
		onLoadBuff(gl, mVertexByteBuffer, mIndexBuffer);
		// The upload reads the fields, so they are nulled only after it returns; clearing the flag
		// afterwards lets bindVertexBuff accept the next pair.
		mVertexByteBuffer = null;
		mIndexBuffer = null;
		mFlag &= ~FLAG_LOAD_VERTEX;
	}

	protected void onLoadBuff(GL10 gl, ByteBuffer vB, ByteBuffer iB) {
		GL11 gl11 = (GL11) gl;
		gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, mVertexBufferObjectId);
		((Buffer) mVertexByteBuffer).position(0);
		gl11.glBufferData(GL11.GL_ARRAY_BUFFER, mVertexByteBuffer.capacity(),
				mVertexByteBuffer, GL11.GL_STATIC_DRAW);
		gl11.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, mElementBufferObjectId);
		((Buffer) mIndexBuffer).position(0);
		gl11.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER,
				mIndexBuffer.capacity(), mIndexBuffer, GL11.GL_STATIC_DRAW);
	}

	public void bindVertexBuff(ByteBuffer vertexBuff, ByteBuffer buff) {
		if ((mFlag & FLAG_LOAD_VERTEX) == FLAG_LOAD_VERTEX) {
			throw new IllegalStateException("Wait for the other VBO loading.");
		} else {
			mVertexByteBuffer = vertexBuff;
			mIndexBuffer = buff;
			mFlag |= FLAG_LOAD_VERTEX;
		}
	}

	public int getVertexObjectId() {
		return mVertexBufferObjectId;
	}

	public int getVertexIndexObjectId() {
		return mElementBufferObjectId;
	}

	@Override
	public boolean isReady2Load() {
		return (mFlag & FLAG_LOAD_VERTEX) == FLAG_LOAD_VERTEX;
	}

}
