/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the local game pad service. The stand-in has no game
 * pad support, so VePhoneEngine hands out none (null).
 */
package com.volcengine.cloudphone.gamepad;

public interface GamePadService {
}
