/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): a service of a playing pod. The stand-in has no such
 * service, so VePhoneEngine hands out none (null), which its callers allow.
 */
package com.volcengine.cloudphone.apiservice;

public interface IMessageChannel {
}
