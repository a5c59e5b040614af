#!/bin/bash
# Puts the AARs' classes on the class path and compiles the app's resources with theirs (Debian's aapt).
# Run by the pom at generate-sources, after copy-dependencies has put every AAR in target/aars.
set -euo pipefail
framework_res=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res_args=() packages=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$aar")
  # androidx.test comes with Robolectric: its classes belong to the tests alone
  case $name in androidx.test*) dest=$t/test-classes ;; *) dest=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && (cd "$dest" && jar xf "$OLDPWD/$jar")
  done
  [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [[ -n $pkg ]] && packages+=("$pkg")
done
rm -rf $t/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
