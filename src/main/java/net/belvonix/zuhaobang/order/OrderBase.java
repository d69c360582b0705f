/*
 * Empty abstract base class that declares no fields or methods for subclasses.
 */
package net.belvonix.zuhaobang.order;

public  abstract class OrderBase {
}
