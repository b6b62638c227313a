package com.npaw.youbora.lib6.plugin;

/**
 * Stand-in for the Youbora (NPAW lib6) analytics options: keeps the values the app sets.
 */
public class Options {
    private String accountCode;
    /**
     * This starts false, so nothing is logged until setEnabled(true) is called, while the Youbora
     * library's option defaults to true.
     */
    private boolean enabled;
    private String username;
    private String contentTransactionCode;
    private boolean contentIsLive;
    private boolean parseCdnNode;

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setContentTransactionCode(String contentTransactionCode) {
        this.contentTransactionCode = contentTransactionCode;
    }

    public void setContentIsLive(boolean contentIsLive) {
        this.contentIsLive = contentIsLive;
    }

    public void setParseCdnNode(boolean parseCdnNode) {
        this.parseCdnNode = parseCdnNode;
    }

    boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "account=" + accountCode + " user=" + username + " transaction=" + contentTransactionCode
                + " live=" + contentIsLive + " parseCdnNode=" + parseCdnNode;
    }
}
