/*
 * Stand-in for the Volcengine cloud-phone SDK (not served): the local (camera) stream's statistics. The stand-in
 * captures nothing, so it reports none.
 */
package com.volcengine.cloudcore.common.mode;

public class LocalStreamStats {
}
