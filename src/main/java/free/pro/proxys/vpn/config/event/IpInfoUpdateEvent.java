/*
 * Declares an empty class whose instances carry no data beyond their type.
 */
package free.pro.proxys.vpn.config.event;

public class IpInfoUpdateEvent {}
