package com.bramevo.android.foundation.media.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//返回媒体的类型
@Retention(RetentionPolicy.SOURCE) //声明注解保留时间。 //RUNTIME 运行时有效; //CLASS 编译器, 类结构; //SOURCE .java, 直接去除了;
public @interface AlbumDataTypeDef {
}
