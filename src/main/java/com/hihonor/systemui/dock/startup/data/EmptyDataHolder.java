package com.hihonor.systemui.dock.startup.data;

// 使用final修饰类，表明不允许被其他类继承
final class EmptyDataHolder {
}
