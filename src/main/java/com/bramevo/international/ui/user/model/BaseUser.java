package com.bramevo.international.ui.user.model;

import java.io.Serializable;

/**
 * 简单的用户信息
 */
public class BaseUser implements Serializable {
}
