/*
 * Empty class; both server list fragments subscribe to it on EventBus to rebuild their rows.
 */
package free.pro.proxys.vpn.config.event;

public class PingFinishedEvent {}
