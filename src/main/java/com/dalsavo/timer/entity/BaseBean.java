/*
 * Common Serializable base for the entity classes, pinning a fixed serialVersionUID.
 */
package com.dalsavo.timer.entity;

import java.io.Serializable;

/**
 * @ 实体基类
 */

public class BaseBean implements Serializable{

    private static final long serialVersionUID = 2949469139054265590L;

}
