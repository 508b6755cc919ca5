package com.elnoren.core.opengl;

import javax.microedition.khronos.opengles.GL10;

/**
 * 在GL线程中创建并加载OpenGL资源的加载器
 */
public abstract class GLResLoader {

	/** 创建资源(如申请缓冲区ID) */
	protected abstract void onCreate(GL10 gl);

	/** 加载资源数据 */
	protected abstract void onLoad(GL10 gl);

	/** 资源数据是否已准备好，可以加载 */
	public abstract boolean isReady2Load();
}
