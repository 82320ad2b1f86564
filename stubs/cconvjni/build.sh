#!/usr/bin/env bash
# cconvjni本地库的替身(stand-in)的构建脚本：真正的cconvjni动态库无法获得，由本目录的
# CConvJni.java和cconvjni.c代替它。编译CConvJni.java到OUT，编译cconvjni.c为
# OUT/so/<x86|arm>/libcconvjni_linux64.so(JniFuncs从classpath的这个位置加载动态库)。
# 用法：build.sh OUT JDK
set -euo pipefail
out=$1
jdk=$2
here=$(cd "$(dirname "$0")" && pwd)
case "$(uname -m)" in
	x86_64 | amd64) arch=x86 ;;
	aarch64 | arm64) arch=arm ;;
	*) echo "不支持的CPU架构：$(uname -m)" >&2; exit 1 ;;
esac
mkdir -p "$out/so/$arch"
"$jdk/bin/javac" --release 8 -encoding UTF-8 -nowarn -d "$out" "$here/CConvJni.java"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
	-o "$out/so/$arch/libcconvjni_linux64.so" "$here/cconvjni.c"
