package app.tasks;

import android.content.Context;

import com.google.android.gms.internal.ads.el0;

import services.ServiceLocator;

public final class ResolvedTagTask extends BaseTask {
    private final el0 client;
    private final String tag;

    public ResolvedTagTask(Context context, String adUnit, String tag) {
        // The client is built from the id resolved for this context, not from the raw ad unit.
        String resolvedId = ServiceLocator.getInstance().resolveId(context, adUnit);
        this.client = new el0(resolvedId);
        this.tag = tag;
    }

    /**
     * The id is resolved once at construction, so every execute reuses that client and tag without
     * resolving again.
     */
    @Override
    public final void execute() {
        client.p(tag);
    }
}
