package com.indigo.indigomq.pool;

/**
 * Stand-in for the maker's message queue client: its pooled connection factory is ActiveMQ 5's.
 */
public class PooledConnectionFactory extends org.apache.activemq.pool.PooledConnectionFactory {
}
