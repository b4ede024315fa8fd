/*
 * Keeps pull-to-refresh UI handlers in a singly linked list whose head node always exists, and
 * implements the same callback interface so one call on the head reaches every handler in list
 * order. An empty list is a head with a null handler; addHandler fills that head first and appends
 * later handlers at the tail, while removeHandler unlinks matches and returns the head that
 * callers must keep. Handlers are compared by identity, so the same object is never stored twice.
 */
package com.in.srain.cube.views.ptr;

import com.in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Linked list of handlers that forwards every UI callback to each of them.
 */
class PtrUIHandlerHolder implements PtrUIHandler {

    /**
     * Null only in an empty head node; every node linked after the head carries a handler.
     */
    private PtrUIHandler handler;
    private PtrUIHandlerHolder next;

    private boolean containsHandler(PtrUIHandler handler) {
        return this.handler != null && this.handler == handler;
    }

    private PtrUIHandlerHolder() {
    }

    public boolean hasHandlers() {
        return handler != null;
    }

    private PtrUIHandler getHandler() {
        return handler;
    }

    /**
     * Appends the handler to the end of the list unless it is already contained.
     */
    public static void addHandler(PtrUIHandlerHolder holder, PtrUIHandler handler) {
        if (handler == null || holder == null) {
            return;
        }
        // For an empty list, the head node is reused rather than linking a new one.
        if (holder.handler == null) {
            holder.handler = handler;
            return;
        }
        // Walks to the tail, stopping early if any node already holds this handler; with A then B
        // stored, adding B returns at the second node and adding C links a new node after it.
        while (true) {
            if (holder.containsHandler(handler)) {
                return;
            }
            if (holder.next == null) {
                break;
            }
            holder = holder.next;
        }
        PtrUIHandlerHolder newHolder = new PtrUIHandlerHolder();
        newHolder.handler = handler;
        holder.next = newHolder;
    }

    public static PtrUIHandlerHolder create() {
        return new PtrUIHandlerHolder();
    }


    /**
     * Removes the handler and returns the new head of the list.
     */
    public static PtrUIHandlerHolder removeHandler(PtrUIHandlerHolder holder, PtrUIHandler handler) {
        if (holder == null || handler == null) {
            return holder;
        }
        if (holder.handler == null) {
            return holder;
        }
        // header tracks the head to return; last is the previous kept node, and stays null while
        // still at the head.
        PtrUIHandlerHolder header = holder;
        PtrUIHandlerHolder last = null;
        do {
            if (holder.containsHandler(handler)) {
                // Removing the head, e.g. A in A->B->C, makes B the new head and detaches A by
                // clearing its next.
                if (last == null) {
                    header = holder.next;
                    holder.next = null;
                    holder = header;
                } else {
                    last.next = holder.next;
                    holder.next = null;
                    holder = last.next;
                }
                // continue in a do-while jumps to the loop test, so the node now in holder is
                // examined without advancing last.
                continue;
            }
            last = holder;
            holder = holder.next;
        } while (holder != null);
        // If every node was removed, a fresh empty head is returned so callers never hold null.
        if (header == null) {
            header = new PtrUIHandlerHolder();
        }
        return header;
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIReset(frame);
            }
            current = current.next;
        } while (current != null);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        PtrUIHandlerHolder current = this;
        // Only this callback returns early when the head holds no handler; the others walk the
        // list regardless and skip null handlers.
        if (!hasHandlers()) {
            return;
        }
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIRefreshPrepare(frame);
            }
            current = current.next;
        } while (current != null);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIRefreshBegin(frame);
            }
            current = current.next;
        } while (current != null);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIRefreshComplete(frame);
            }
            current = current.next;
        } while (current != null);
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        PtrUIHandlerHolder current = this;
        do {
            PtrUIHandler uiHandler = current.getHandler();
            if (uiHandler != null) {
                uiHandler.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
            }
            current = current.next;
        } while (current != null);
    }
}
