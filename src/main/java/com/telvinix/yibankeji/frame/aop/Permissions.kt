package com.telvinix.yibankeji.frame.aop

/**
 * Names the permissions the annotated function needs. Nothing checks them: it is a note.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Permissions(vararg val value: String)
