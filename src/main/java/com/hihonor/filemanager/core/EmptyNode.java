package com.hihonor.filemanager.core;

public final class EmptyNode extends NullFileSystemObject {
    @Override
    public String getUri() {
        return "empty://";
    }
}
