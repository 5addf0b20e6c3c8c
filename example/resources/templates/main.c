/* main.c of the example's "main.c" template fragment */
int main(void)
{
    return 0;
}
