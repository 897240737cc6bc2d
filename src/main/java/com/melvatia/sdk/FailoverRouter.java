/*
 * Wraps two accelerators so callers see one. connectWithFallback tries the primary first and falls
 * back to the secondary, storing the one it ends on in current. Every other accelerator call is
 * forwarded to that current instance, so its answers depend on the most recent connect.
 */
package com.melvatia.sdk;

public class FailoverRouter implements Accelerator
{
    private Accelerator primary;
    private Accelerator secondary;
    /**
     * Target of all delegated calls. It is set to primary at construction and replaced by each
     * connectWithFallback that reaches a present accelerator.
     */
    private Accelerator current;
    
    public FailoverRouter(final Accelerator primary, final Accelerator secondary) {
        this.primary = primary;
        this.secondary = secondary;
        this.current = primary;
    }
    
    /**
     * Returns 0 when the primary connects, otherwise the secondary's result, or -1 when neither
     * accelerator is present. mixedPort stays 1000 unless the primary reports link info, in which
     * case it takes that link's port. The value is written into the timeout of the primary's link
     * and then the secondary's.
     */
    @Override
    public int connectWithFallback(final String serverIp, final String routerIp, final int port) {
        int mixedPort = 1000;
        if (this.primary != null) {
            final int res = this.primary.connectWithFallback(serverIp, routerIp, port);
            final NetworkEndpoint linkInfo = this.primary.getLinkInfo();
            if (linkInfo != null) {
                mixedPort = linkInfo.port;
                linkInfo.timeout = mixedPort;
            }
            if (res == 0) {
                this.current = this.primary;
                return 0;
            }
        }
        if (this.secondary != null) {
            final int res = this.secondary.connectWithFallback(serverIp, routerIp, port);
            // The secondary becomes current whatever its result, so later calls go to it even when
            // it also failed.
            this.current = this.secondary;
            final NetworkEndpoint linkInfo2 = this.current.getLinkInfo();
            if (linkInfo2 != null) {
                linkInfo2.timeout = mixedPort;
            }
            return res;
        }
        return -1;
    }
    
    @Override
    public int getCurrentStatus() {
        return this.current.getCurrentStatus();
    }
    
    @Override
    public InoHandles getConfig() {
        return this.current.getConfig();
    }
    
    @Override
    public NetworkEndpoint getLinkInfo() {
        return this.current.getLinkInfo();
    }
    
    @Override
    public String getIpAddress() {
        return this.current.getIpAddress();
    }
    
    @Override
    public int getPort() {
        return this.current.getPort();
    }
    
    @Override
    public ForwardProbe openSession(final String serverIp, final int clientPort, final int serverPort, final CloudSdk accessor) {
        return this.current.openSession(serverIp, clientPort, serverPort, accessor);
    }
    
    @Override
    public String getServerName() {
        return this.current.getServerName();
    }
    
    @Override
    public int getCurrentLevel() {
        return this.current.getCurrentLevel();
    }
    
    @Override
    public int getCurrentPort() {
        return this.current.getCurrentPort();
    }
}
